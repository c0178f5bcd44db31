/*
 * Mutable holder for a date, an applied job, a flag and a background number; the setter fills all
 * four and returns the same instance for chaining.
 */
package com.dalvinor.girlsfirstfinance.adapters

class PersonalInfoItem {
    var date: String = ""
    var jobApplied: String = ""
    var state: Boolean = false
    var bg: Int = 1
    fun setPersonalInfoItem(date: String, jobApplied: String, state: Boolean, bg: Int): PersonalInfoItem {
        this.date = date
        this.jobApplied = jobApplied
        this.state = state
        this.bg = bg
        return this
    }

    fun getPersonalInfoItem(): PersonalInfoItem {
        return this
    }
}
