/*
 * Parcelable Gson model for a record: owner, name, time, place, description, phone and social
 * links, occupation, a notification flag and a list of Attachment objects. Gson fills the fields
 * from snake_case JSON keys. writeToParcel and the Parcel constructor move the same values in one
 * fixed order, and CREATOR calls that constructor. Attachments are nested as Parcelables through
 * Attachment's own CREATOR, so the read and write orders of both classes must stay in step.
 */
package com.dalvinor.girlsfirstfinance.data.entities.artemis

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class RecordArtemisEntity() : Parcelable {
    @SerializedName("id")
    var id: String? = null
    @SerializedName("owner_name")
    var ownerName: String? = null
    @SerializedName("name")
    var name: String? = null
    @SerializedName("datetime")
    var datetime: String? = null
    @SerializedName("location")
    var location: String? = null
    @SerializedName("description")
    var description: String? = null
    @SerializedName("phone_number")
    var phoneNumber: String? = null
    @SerializedName("facebook_url")
    var facebookUrl: String? = null
    @SerializedName("instagram_url")
    var instagramUrl: String? = null
    @SerializedName("twitter_url")
    var twitterUrl: String? = null
    @SerializedName("linkedin_url")
    var linkedinUrl: String? = null
    @SerializedName("occupation")
    var occupation: String? = null
    @SerializedName("attachments")
    var attachmentList: MutableList<Attachment>? = null

    /**
     * Defaults to false but stays nullable, so an explicit JSON null or a parcelled null is kept
     * as null.
     */
    @SerializedName("receive_notifications")
    var receiveNotifications: Boolean? = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        ownerName = parcel.readString()
        name = parcel.readString()
        datetime = parcel.readString()
        location = parcel.readString()
        description = parcel.readString()
        phoneNumber = parcel.readString()
        facebookUrl = parcel.readString()
        instagramUrl = parcel.readString()
        twitterUrl = parcel.readString()
        linkedinUrl = parcel.readString()
        occupation = parcel.readString()
        // Read as a boxed value because writeToParcel uses writeValue, which keeps null distinct
        // from false.
        receiveNotifications = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Read after the notification flag to match the write order, not the declaration order.
        // Passing the Attachment companion as the Creator builds each element, and a list written
        // as null comes back as null.
        attachmentList = parcel.createTypedArrayList(Attachment)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ownerName)
        parcel.writeString(name)
        parcel.writeString(datetime)
        parcel.writeString(location)
        parcel.writeString(description)
        parcel.writeString(phoneNumber)
        parcel.writeString(facebookUrl)
        parcel.writeString(instagramUrl)
        parcel.writeString(twitterUrl)
        parcel.writeString(linkedinUrl)
        parcel.writeString(occupation)
        parcel.writeValue(receiveNotifications)
        parcel.writeTypedList(attachmentList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecordArtemisEntity> {
        override fun createFromParcel(parcel: Parcel): RecordArtemisEntity {
            return RecordArtemisEntity(parcel)
        }

        override fun newArray(size: Int): Array<RecordArtemisEntity?> {
            return arrayOfNulls(size)
        }
    }
}
