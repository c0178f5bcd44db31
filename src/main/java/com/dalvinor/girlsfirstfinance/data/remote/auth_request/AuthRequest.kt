/*
 * Defines Gson-mapped bodies for the account calls, which AuthServicesProxys hands to the API
 * client. Constructor-style classes force their required fields at creation, while RegisterRequest
 * and EditUserRequest start all-null and are filled in by setting properties before sending.
 */
package com.dalvinor.girlsfirstfinance.data.remote.auth_request

import com.google.gson.annotations.SerializedName
import com.dalvinor.girlsfirstfinance.data.entities.Tag

class AuthRequest {

    class LoginRequest(
        @SerializedName("email")
        var email: String,
        @SerializedName("password")
        var password: String
    )

    /**
     * The device token is optional and defaults to null, so a logout can be built with only the
     * access token.
     */
    class LogoutRequest(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("device_token")
        val deviceToken: String? = null
    )

    class RegisterRequest {
        @SerializedName("email")
        var email: String? = null

        @SerializedName("password")
        var password: String? = null

        @SerializedName("user_role")
        var userRole: String? = null

        @SerializedName("profile_picture")
        var profilePicture: String? = null
    }

    class ForgotPasswordRequest(
        @SerializedName("email")
        var email: String
    )

    class RegisterFbRequest(
        @SerializedName("fb_token")
        var fbToken: String,
        @SerializedName("fb_id")
        var fbId: String
    )

    /**
     * Only the access token is required; every other field starts as null, so a caller sets just
     * the profile fields it wants to change.
     */
    class EditUserRequest(accessToken: String) {
        @SerializedName("access_token")
        var accessToken: String? = accessToken

        @SerializedName("first_name")
        var firstName: String? = null

        @SerializedName("last_name")
        var lastName: String? = null

        @SerializedName("password")
        var password: String? = null

        @SerializedName("address")
        var address: String? = null

        @SerializedName("locality")
        var locality: String? = null

        @SerializedName("city")
        var city: String? = null

        @SerializedName("state")
        var state: String? = null

        @SerializedName("country")
        var country: String? = null

        @SerializedName("gender")
        var gender: String? = null

        @SerializedName("birthdate")
        var birthdate: String? = null

        @SerializedName("profile_picture")
        var profilePicture: String? = null

        @SerializedName("school_information")
        var schoolInformation : String? = null

        /**
         * The Kotlin name bio maps to the JSON key description.
         */
        @SerializedName("description")
        var bio: String? = null

        var tags: List<Tag>? = null
    }
}
