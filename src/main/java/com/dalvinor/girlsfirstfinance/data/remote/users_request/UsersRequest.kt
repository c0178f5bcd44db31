/*
 * Defines the request bodies for user profile calls: a fetch by access token and optional user id,
 * edit bodies of one shape for education, employment and other experience entries, and a delete
 * body that names an entry by id. Only access_token, user_id and is_current get renamed JSON keys,
 * and the rest serialize under their Kotlin names.
 */
package com.dalvinor.girlsfirstfinance.data.remote.users_request

import com.google.gson.annotations.SerializedName

class UsersRequest {
    class Get(@SerializedName("access_token")var accessToken: String, @SerializedName("user_id")var userId: Int? = null)

    /**
     * By default Gson leaves null properties out of the JSON, so an unset id, name, from or to is
     * not sent.
     */
    class PostEditEducationItem (@SerializedName("access_token")var accessToken: String,
                                 var id: Int? = null,
                                 var name: String?,
                                 var from: String?,
                                 var to: String?,
                                 @SerializedName("is_current")var isCurrent: Boolean?
    )

    class PostEditEmployment (@SerializedName("access_token")var accessToken: String,
                                 var id: Int? = null,
                                 var name: String?,
                                 var from: String?,
                                 var to: String?,
                                 @SerializedName("is_current")var isCurrent: Boolean?
    )

    class DeleteItem(@SerializedName("access_token")var accessToken: String,
                     var id: Int)

    class PostEditOtherExp (@SerializedName("access_token")var accessToken: String,
                              var id: Int? = null,
                              var name: String?,
                              var from: String?,
                              var to: String?,
                              @SerializedName("is_current")var isCurrent: Boolean?
    )
}
