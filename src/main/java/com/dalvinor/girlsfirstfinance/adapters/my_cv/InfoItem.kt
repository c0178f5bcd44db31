/*
 * Turns Info and Language records into display rows that hold a name, a description and a loading
 * flag. For Info, the description is a month-year range built from its from and to dates. Language
 * rows carry an empty Info and an empty description.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

import android.util.Log

import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.data.entities.Language
import com.dalvinor.girlsfirstfinance.ui.cv.MonthYearPickerFragment

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

//Use for display on the screen (use it only on views)
class InfoItem(var info: Info,
               var name : String,
               var description: String?,
               var loading : Boolean) {

    companion object {
        /**
         * A missing name becomes "Not available"; loading defaults to false.
         */
        fun build(info: Info, loading: Boolean = false) : InfoItem =
            InfoItem(info, info.name ?: "Not available", determineDescription(info.from, info.to), loading)

        fun build(language: Language, loading: Boolean = false) : InfoItem =
            InfoItem(Info(), language.name ?: "Not available", "", loading)

        /**
         * Both dates must parse as dd/MM/yyyy, or else the whole range reads "Not available".
         * Example: "05/03/2019" and "10/11/2020" give month indexes 2 and 10 (Calendar months
         * start at 0) with years 2019 and 2020.
         */
        private fun determineDescription(fromDate: String?, toDate: String?) : String {

            val monthYearFrom = getCalendar(fromDate, "dd/MM/yyyy")
            val monthYearTo = getCalendar(toDate, "dd/MM/yyyy")

            return if (monthYearFrom != null && monthYearTo != null) "${getDescription(monthYearFrom[Calendar.MONTH], monthYearFrom[Calendar.YEAR])} - ${getDescription(monthYearTo[Calendar.MONTH], monthYearTo[Calendar.YEAR])}"
            else  "Not available"
        }

        private fun getDescription(monthCalendar: Int, year: Int) : String {
            val strMonth: String = MonthYearPickerFragment.arrayMonths[monthCalendar]

            return "$strMonth $year"
        }

        /**
         * Returns null for null or empty input and for a logged ParseException; otherwise it
         * returns a Calendar set to the parsed date.
         */
        private fun getCalendar(inputString: String?, dateFormat: String) : Calendar? {

            if (inputString == null || inputString.isEmpty()) return null
            var date = Date()
            var calDate : Calendar? = null
            try { val sdf = SimpleDateFormat(dateFormat)
                date = sdf.parse(inputString)
                calDate = Calendar.getInstance()
                calDate.time = date

            } catch (e: ParseException) { Log.e(UserCV::class.java.simpleName.toUpperCase(), e.message)}
            return calDate
        }
    }
}
