/*
 * A wellness warrior contact that Gson reads from JSON and that JsonParcelable carries between
 * screens as that JSON.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class WellnessWarrior : JsonParcelable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("profile_picture")
    var profilePicture: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("phone_number")
    var phoneNumber: String? = null

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.Creator(WellnessWarrior::class.java)
    }
}
