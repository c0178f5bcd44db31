/*
 * A job posting that Gson reads from JSON and that moves between screens as that same JSON through
 * JsonParcelable; Company is its nested employer object.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class Job : JsonParcelable {
    /**
     * Defaults to 0 when the JSON has no id, just as alreadyApplied defaults to false.
     */
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    /** MM-dd-yyyy hh:mm:ss */
    @SerializedName("date")
    var date: String? = null

    @SerializedName("company")
    var company: Company? = null

    @SerializedName("already_applied")
    var alreadyApplied: Boolean = false

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.Creator(Job::class.java)
    }
}

class Company {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("logo")
    var logo: String? = null

    @SerializedName("address")
    var address: String? = null
}
