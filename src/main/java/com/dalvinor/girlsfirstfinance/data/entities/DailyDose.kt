/*
 * A daily dose item that Gson fills from JSON by the SerializedName keys; a missing key leaves its
 * field null.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class DailyDose {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("picture")
    var picture: String? = null

    @SerializedName("url")
    var url: String? = null
}
