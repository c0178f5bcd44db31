/*
 * Parses and formats date strings with SimpleDateFormat patterns, mostly those in the companion
 * object, and uses the default locale and time zone. Every string-parsing method catches failures
 * and returns "" or null instead of throwing. Output text has its first letter capitalized.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class DateUtils {


    fun convertDate(dateToConvert: String, dateFormatIn: String, dateFormatOut: String) : String{
        return try {
            val sdf = SimpleDateFormat(dateFormatIn)
            val date = sdf.parse(dateToConvert)
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = date
            val tmpDate: Date = calendar.time
            // Example: "2021-03-05" with DATE_FORMAT_DEFAULT in and DATE_RECORD out gives
            // something like "05 Mar. 2021" in an English locale; a bad input or pattern returns
            // "".
            SimpleDateFormat(dateFormatOut).format(tmpDate).capitalize()

        } catch (e: Exception){
            ""
        }
    }


    @SuppressLint("SimpleDateFormat")
    fun convertFromStringToDate(dateToConvert: String, dateFormatIn: String) : Date? = try {
        val sdf = SimpleDateFormat(dateFormatIn)
        val date = sdf.parse(dateToConvert)
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = date
        calendar.time
    }catch (e :java.lang.Exception){
        null
    }


    /**
     * Unlike the parsing methods, this one has no catch, so an invalid pattern throws to the
     * caller.
     */
    fun convertFromDateToString(date: Date, dateFormatOut: String) : String =       SimpleDateFormat(dateFormatOut).format(date).capitalize()


    fun convertDateWithSuffix(date: String?, dateFormatIn: String): String {

        return try {
            val sdf = SimpleDateFormat(dateFormatIn)
            val date = sdf.parse(date)
            //define Suffix
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = date
            // The suffix depends only on the day of the month, e.g. 22 gives "nd".
            val suffix: String = getDayNumberSuffix(calendar.get(Calendar.DAY_OF_MONTH))
            val tmpDate: Date = calendar.time
            // The pattern's only comma follows the day, so swapping it for the suffix turns "March
            // 03, 2021" into "March 03rd 2021".
            SimpleDateFormat(DATE_WITH_SUFFIX).format(tmpDate).capitalize().replace(",", suffix)


        } catch (e: Exception) {
            ""
        }
    }


    private fun getDayNumberSuffix(day: Int): String {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3; 21 still gives "st" through
        // day % 10.
        return if (day in 11..13) {
            "th"
        } else when (day % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
    }



    companion object{
        const val DATE_TIME_FORMAT_DEFAULT = "MM-dd-yyyy hh:mm:ss"
        const val DATE_FORMAT_DEFAULT = "yyyy-MM-dd"
        const val DATE_TIME_FORMAT_PANIC = "yyyy-MM-dd hh:mm:ss"
        const val DATE_FORMAT_CV = "MM/dd/yyyy"
        const val DATE_RECORD = "dd MMM. yyyy"
        const val TIME_RECORD = "hh:mm aa"
        const val COMPLETE_RECORD = "dd MMM. yyy hh:mm aa"
        const val DATE_WITH_SUFFIX = "MMMM dd, yyyy"
    }


}
