/*
 * A language on a user's profile; Gson fills its name from JSON.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class Language {
    @SerializedName("name")
    var name: String? = null
}
