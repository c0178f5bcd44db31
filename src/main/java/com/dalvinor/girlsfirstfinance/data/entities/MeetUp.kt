/*
 * A meet-up event that Gson reads from JSON and that moves between screens as that JSON through
 * JsonParcelable.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

class MeetUp : JsonParcelable {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    /** yyyy-MM-dd */
    @SerializedName("date")
    var date: String? = null

    @SerializedName("picture")
    var picture: String? = null

    @SerializedName("address_name")
    var addressName: String? = null

    /**
     * Nullable, so a missing flag reads as null, not false; test it with == true.
     */
    @SerializedName("is_attending")
    var isAttending: Boolean? = null

    companion object {
        /**
         * The static field Android looks up to rebuild a MeetUp from its parcelled JSON.
         */
        @JvmField
        val CREATOR = JsonParcelable.Creator(MeetUp::class.java)
    }
}
