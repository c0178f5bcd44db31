/*
 * Carries one chat message, mapped from JSON by Gson and moved through Android Parcels. The Parcel
 * constructor reads the nine fields in the same order that writeToParcel writes them. Both
 * nullable Ints go through writeValue so that a null survives the round trip, and the two User
 * fields use User's own Parcelable code.
 */
package com.dalvinor.girlsfirstfinance.data.entities.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvinor.girlsfirstfinance.data.entities.User

class Message() : Parcelable {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("conversation_id")
    var conversationId: Int? = null

    @SerializedName("sender_user")
    var sender: User? = null

    @SerializedName("receiver_user")
    var receiver: User? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("mime_type")
    var mimeType: String? = null

    @SerializedName("is_read")
    var isRead: Boolean = false

    @SerializedName("media_url")
    var mediaUrl: String? = null

    @SerializedName("media_preview_url")
    var mediaPreviewUrl: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        conversationId = parcel.readValue(Int::class.java.classLoader) as? Int
        sender = parcel.readParcelable(User::class.java.classLoader)
        receiver = parcel.readParcelable(User::class.java.classLoader)
        content = parcel.readString()
        mimeType = parcel.readString()
        // isRead is stored as a byte: writeToParcel writes 1 or 0, and any nonzero byte reads back
        // as true.
        isRead = parcel.readByte() != 0.toByte()
        mediaUrl = parcel.readString()
        mediaPreviewUrl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(conversationId)
        parcel.writeParcelable(sender, flags)
        parcel.writeParcelable(receiver, flags)
        parcel.writeString(content)
        parcel.writeString(mimeType)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeString(mediaUrl)
        parcel.writeString(mediaPreviewUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery can find it. newArray returns an array of
     * nulls of the requested size, so newArray(3) gives three empty slots to fill.
     */
    companion object CREATOR : Parcelable.Creator<Message> {
        override fun createFromParcel(parcel: Parcel): Message {
            return Message(parcel)
        }

        override fun newArray(size: Int): Array<Message?> {
            return arrayOfNulls(size)
        }
    }
}
