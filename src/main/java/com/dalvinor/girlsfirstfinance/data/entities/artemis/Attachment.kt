/*
 * Parcelable Gson model that pairs a numeric id with a URL string. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.dalvinor.girlsfirstfinance.data.entities.artemis

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class Attachment() : Parcelable {
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("url")
    var url: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue returns the boxed value that writeValue stored, so a null id survives the
        // round trip.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(parcel)
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
