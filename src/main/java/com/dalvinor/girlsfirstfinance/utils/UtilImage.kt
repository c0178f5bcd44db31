/*
 * Converts bitmaps to and from Base64 text, compressing to JPEG when encoding and decoding the
 * bytes back with BitmapFactory.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

class UtilImage {
    private val TAG:String = UtilImage::class.java.simpleName.toUpperCase()

    companion object {
        fun encodeToBase64(bitmap: Bitmap):String{
            val outputStream = ByteArrayOutputStream()
            // Quality 70 on the 0–100 JPEG scale trades detail for a shorter string.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
            // The result is a data URI: a JPEG media-type header followed by the Base64 text.
            return "data:image/jpeg;base64," + Base64.encodeToString(outputStream.toByteArray() , Base64.DEFAULT)
        }

        fun decodeBase64(input: String):Bitmap{
            val decodedString = Base64.decode(input, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        }
    }
}
