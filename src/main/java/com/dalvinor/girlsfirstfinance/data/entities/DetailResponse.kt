/*
 * Server reply with a single detail text that Gson fills, or null when absent.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class DetailResponse {
    @SerializedName("detail")
    var detail: String? = null
}
