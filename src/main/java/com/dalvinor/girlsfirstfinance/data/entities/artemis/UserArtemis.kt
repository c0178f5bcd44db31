/*
 * Gson model that holds a user's numeric id and username, both nullable.
 */
package com.dalvinor.girlsfirstfinance.data.entities.artemis

import com.google.gson.annotations.SerializedName

class UserArtemis(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("username")
    var username: String? = null
)
