/*
 * Holds Gson-mapped request bodies for the Artemis endpoints: each nested class is a plain
 * container whose @SerializedName keys set the JSON field names, with no logic or state shared
 * between them.
 */
package com.dalvinor.girlsfirstfinance.data.remote.artemis_request

import com.google.gson.annotations.SerializedName

class AuthArtemisRequest {

    class AttachmentId {
        @SerializedName("id")
        var id: Int? = null
    }

    class RecordArtemis {
        @SerializedName("access_token")
        var accessToken: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("description")
        var description: String? = null

        @SerializedName("location")
        var location: String? = null

        @SerializedName("datetime")
        var datetime: String? = null

        /**
         * Defaults to false rather than null, so a record built without setting it still sends an
         * explicit false value.
         */
        @SerializedName("receive_notifications")
        var receiveNotifications: Boolean? = false

        @SerializedName("phone_number")
        var phoneNumber: String? = null

        @SerializedName("occupation")
        var occupation : String? = null

        @SerializedName("instagram_url")
        var instagramUrl: String? = null

        @SerializedName("facebook_url")
        var facebookUrl: String? = null

        @SerializedName("twitter_url")
        var twitterUrl: String? = null

        @SerializedName("linkedin_url")
        var linkedinUrl: String? = null

        /**
         * Attachments are sent as bare integer ids here, not as AttachmentId objects.
         */
        @SerializedName("attachment_ids")
        var attachmentIds: List<Int>? = null
    }

    class UploadAttachment (
        @SerializedName("access_token")
        var accessToken: String,

        @SerializedName("data")
        var data: String
    )

    /**
     * Unlike the login body in AuthRequest, this one carries an access token alongside the
     * credentials.
     */
    class LoginRequest(
        @SerializedName("username")
        var username: String,
        @SerializedName("password")
        var password: String,
        @SerializedName("access_token")
        var accessToken: String
    )
}
