/*
 * A service entry that Gson reads from JSON and that passes between screens as that JSON through
 * JsonParcelable; each field is null when its key is absent.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class Service : JsonParcelable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("icon")
    var icon: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("address")
    var address: String? = null

    @SerializedName("website_url")
    var websiteUrl: String? = null

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.Creator(Service::class.java)
    }
}
