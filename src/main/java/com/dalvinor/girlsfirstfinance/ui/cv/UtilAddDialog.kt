/*
 * Parses and builds month-and-year date text for the CV add dialogs, and holds the keys and codes
 * those dialogs share. Each helper works alone on a string and returns null instead of throwing,
 * logging any exception it catches.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.util.Log

class UtilAddDialog {

    companion object {

        private var TAG = UtilAddDialog::class.java.simpleName.toUpperCase()
        const val POSITION = "pos_info_to_edit"
        const val INFO_EXTRA = "info"
        const val FOCUS_SINCE_PICKER = 10
        const val FOCUS_UNTIL_PICKER = 11
        const val NOT_EXISTENT_POSITION = -1

        /**
         * Takes the text before the first space as the month and joins all its digits into the
         * year, so "March 2020" gives ("March", 2020). Text with no space or no digits throws
         * inside the try and yields null.
         */
        fun separateStringDate(string: String): Pair<String, Int>? {
            return if (string != "Not available") {
                try {
                    val month: String = string.substring(0, string.indexOf(" "))
                    val year: String = string.replace("[^0-9]".toRegex(), "")

                    Pair(month, year.toInt())
                } catch (e: Exception) {
                    Log.e(TAG, e.message)
                    null
                }
            } else
                null
        }

        fun getSinceUntil(text: String): Pair<String, String>? {
            // Splits "since - until" around the first '-', skipping the dash and the following space
            try {
                // For "Jan 2019 - Mar 2020" this yields since "Jan 2019 " with its trailing space
                // and until "Mar 2020". Without a '-' the index is -1, substring throws, and null
                // is returned.
                val since: String = text.substring(0, text.indexOf('-'))
                val until: String = text.substring(text.indexOf('-') + 2, text.lastIndex + 1)

                return Pair(since, until)
            } catch (e: Exception){
                Log.d(TAG, e.message)
            }
            return null
        }

        fun createDateString(string: String): String? {
            // Input shorter than seven characters is rejected before any parsing.
            if (string.length < 7) return null

            var dateString: String? = null

            try {
                val month: String = string.substring(0, string.indexOf(" "))
                val monthNumber: Int = MonthYearPickerFragment.getMonth(month)
                Log.d(TAG, "string to dd/MM/yyyy")
                val year: Int = string.replace("[^0-9]".toRegex(), "").toInt()

                // A month that getMonth does not recognise returns -1 and leaves the result null.
                // Otherwise the day is fixed at 1 with no zero padding, so a month number of 3 and
                // the year 2020 give "1/3/2020".
                if (monthNumber != -1) {
                    dateString = "1/$monthNumber/$year"
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }

            return dateString
        }
    }
}
