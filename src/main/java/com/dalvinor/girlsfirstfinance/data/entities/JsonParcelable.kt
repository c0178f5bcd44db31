/*
 * Lets an entity implement Parcelable by writing itself to the parcel as one Gson JSON string and
 * reading that string back into the class its Creator was given. Every implementing class must
 * still declare its own @JvmField CREATOR.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * An entity that travels in a parcel as its JSON, the form in which the backend sends it and
 * SharedPreferencesManager stores it.
 */
interface JsonParcelable : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator<T>(private val type: Class<T>) : Parcelable.Creator<T> {
        override fun createFromParcel(parcel: Parcel): T {
            return Gson().fromJson(parcel.readString(), type)
        }

        @Suppress("UNCHECKED_CAST")
        override fun newArray(size: Int): Array<T?> {
            // Built by reflection so the array's runtime type is the entity class, not Object.
            return java.lang.reflect.Array.newInstance(type, size) as Array<T?>
        }
    }
}
