/*
 * Request bodies for user search and friend actions. Only the token is required; keyword, page and
 * destination user id default to null when omitted.
 */
package com.dalvinor.girlsfirstfinance.data.remote.friend_request

import com.google.gson.annotations.SerializedName

class FriendRequest {

    class GetUsers(@SerializedName("access_token") var accessToken: String,
                   @SerializedName("keyword") var keyword: String? = null,
                   @SerializedName("page") var page: Int? = null)

    class Friend(@SerializedName("access_token") var accessToken: String,
                 @SerializedName("destination_user_id") var destinationUserId: String? = null)

}
