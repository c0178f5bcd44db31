/*
 * A mentor's name and picture as Gson reads them, parcelled as JSON through JsonParcelable;
 * CREATOR rebuilds one from a parcel.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class Mentor : JsonParcelable {
    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("profile_picture")
    var profilePicture: String? = null

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.Creator(Mentor::class.java)
    }
}
