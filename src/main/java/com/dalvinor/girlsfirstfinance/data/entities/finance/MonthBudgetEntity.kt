/*
 * Gson model for one month's balance. It has an empty constructor for Gson and a constructor that
 * sets all three fields.
 */
package com.dalvinor.girlsfirstfinance.data.entities.finance

import com.google.gson.annotations.SerializedName

class MonthBudgetEntity {
    @SerializedName("year")
    var year: Int? = null
    @SerializedName("month")
    var month: Int? = null
    @SerializedName("balance")
    var balance: Float? = 0F

    constructor()

    constructor(year: Int, month: Int, balance: Float) : this() {
        this.year = year
        this.month = month
        this.balance = balance
    }

    /**
     * Maps months 1 to 12 to three-letter English abbreviations, so 3 gives "Mar". A null month,
     * or one outside that range such as 0 or 13, gives an empty string.
     */
    fun getMonthLabel(): String {
        return when (month) {
            1 -> "Jan"
            2 -> "Feb"
            3 -> "Mar"
            4 -> "Apr"
            5 -> "May"
            6 -> "Jun"
            7 -> "Jul"
            8 -> "Aug"
            9 -> "Sep"
            10 -> "Oct"
            11 -> "Nov"
            12 -> "Dec"
            else -> ""
        }
    }
}
