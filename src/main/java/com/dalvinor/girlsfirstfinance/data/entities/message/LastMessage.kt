/*
 * Models the latest message of a conversation, filled by Gson and passed between components as a
 * Parcelable. Here isRead is written before message, which is a different order from
 * Conversation's fields. The Parcel constructor must follow this class's own writeToParcel order.
 */
package com.dalvinor.girlsfirstfinance.data.entities.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvinor.girlsfirstfinance.data.entities.User

class LastMessage() : Parcelable {

    @SerializedName("user_message_id")
    var id: Int? = null

    @SerializedName("created_datetime")
    var createdDatetime: String? = null

    @SerializedName("updated_datetime")
    var updatedDatetime: String? = null

    @SerializedName("is_read")
    var isRead: Boolean = false

    @SerializedName("message")
    var message: Message? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        createdDatetime = parcel.readString()
        updatedDatetime = parcel.readString()
        isRead = parcel.readByte() != 0.toByte()
        message = parcel.readParcelable(Message::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(createdDatetime)
        parcel.writeString(updatedDatetime)
        parcel.writeByte(if (isRead) 1 else 0)
        parcel.writeParcelable(message, flags)
    }

    /**
     * Compares the nested sender's id with myId. If message or sender is null, the chain gives
     * null, which never equals an Int, so the result is false.
     */
    fun isMine(myId: Int): Boolean = message?.sender?.id == myId

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LastMessage> {
        override fun createFromParcel(parcel: Parcel): LastMessage {
            return LastMessage(parcel)
        }

        override fun newArray(size: Int): Array<LastMessage?> {
            return arrayOfNulls(size)
        }
    }
}
