/*
 * Groups the request bodies for meetup calls; Gson serializes each field under its snake_case
 * name.
 */
package com.dalvinor.girlsfirstfinance.data.remote.meetup_request

import com.google.gson.annotations.SerializedName

class MeetUpRequest {
    /**
     * Paged meetup listing; keyword defaults to null, making the search term optional.
     */
    class Get(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("page")
        var page: Int,
        @SerializedName("keyword")
        var keyword: String? = null
    )

    class AttendUnattend(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("meetup_id")
        var meetUpId: Int
    )
}
