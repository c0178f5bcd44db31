/*
 * Holds one conversation entry that Gson fills from the JSON keys in @SerializedName, and that can
 * pass between Android components as a Parcelable. The Parcel constructor must read fields in the
 * same order that writeToParcel writes them, because a Parcel is read back by position. The nested
 * User and LastMessage are written by their own Parcelable code.
 */
package com.dalvinor.girlsfirstfinance.data.entities.message

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.dalvinor.girlsfirstfinance.data.entities.User

class Conversation() : Parcelable {
    @SerializedName("user_conversation_id")
    var id: Int? = null

    @SerializedName("created_datetime")
    var createdDatetime: String? = null

    @SerializedName("updated_datetime")
    var updatedDatetime: String? = null


    @SerializedName("conversation_user")
    var user: User? = null

    @SerializedName("user_last_message")
    var lastMessage: LastMessage? = null

    @SerializedName("is_read")
    var isRead: Boolean = false

    constructor(parcel: Parcel) : this() {
        // readValue restores a written null as null. The safe cast also gives null instead of
        // throwing if the stored value is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        createdDatetime = parcel.readString()
        updatedDatetime = parcel.readString()
        user = parcel.readParcelable(User::class.java.classLoader)
        lastMessage = parcel.readParcelable(LastMessage::class.java.classLoader)
        // The flag is stored as a single byte of 1 or 0, so any nonzero byte reads back as true.
        isRead = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(createdDatetime)
        parcel.writeString(updatedDatetime)
        parcel.writeParcelable(user, flags)
        parcel.writeParcelable(lastMessage, flags)
        parcel.writeByte(if (isRead) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<Conversation> {
        override fun createFromParcel(parcel: Parcel): Conversation {
            return Conversation(parcel)
        }

        override fun newArray(size: Int): Array<Conversation?> {
            return arrayOfNulls(size)
        }
    }
}
