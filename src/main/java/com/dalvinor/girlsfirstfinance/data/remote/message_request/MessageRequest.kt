/*
 * Defines request bodies for conversation and message calls, serialized by Gson under the
 * snake_case names in each annotation. Most carry an access token; SendMessage has none and
 * identifies both parties by user id.
 */
package com.dalvinor.girlsfirstfinance.data.remote.message_request

import com.google.gson.annotations.SerializedName

class MessageRequest {
    class GetConversation(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("page")
        var page: Int
    )

    class CreateConversation(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("user_id")
        var userId: Int
    )

    class DeleteConversation(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("conversation_id")
        var conversationId: Int
    )

    /**
     * The property is named conversationId but is sent under the conversation_user_id key.
     */
    class GetMessage(
        @SerializedName("access_token")
        var accessToken: String,
        @SerializedName("conversation_user_id")
        var conversationId: Int,
        @SerializedName("page")
        var page: Int
    )

    /**
     * mimeType and file are non-null strings, so every message must supply both.
     */
    class SendMessage(
        @SerializedName("sender_user_id")
        var senderUserId: Int,
        @SerializedName("receiver_user_id")
        var receiverUserId: Int,
        @SerializedName("content")
        var content: String,
        @SerializedName("mime_type")
        var mimeType: String,
        @SerializedName("file")
        var file: String
    )

}
