/*
 * A university entry read by Gson from JSON; each field is null when its key is absent.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class University {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("country")
    var country: String? = null

    @SerializedName("picture")
    var picture: String? = null
}
