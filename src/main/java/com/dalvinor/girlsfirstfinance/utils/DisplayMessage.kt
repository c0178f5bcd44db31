/*
 * Shows a short Snackbar on the given view, with an optional background color and white text by
 * default.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.dalvinor.girlsfirstfinance.R

class DisplayMessage(
    val container: View,
    val colorId: Int? = null,
    val textColorLight: Boolean? = true
) {


    fun shortMessage(message: String) {
        val snackbar: Snackbar =
            Snackbar.make(
                container, message, Snackbar.LENGTH_SHORT
            )
        // The value goes straight to setBackgroundColor, so it must be an ARGB color value, not a
        // resource id.
        colorId?.let { snackbar.view.setBackgroundColor(it) }


        // Both null and true give white text; only an explicit false keeps the Snackbar's default
        // text color.
        if(textColorLight != false) {
            val textView = snackbar.view.findViewById<View>(R.id.snackbar_text) as TextView
            textView.setTextColor(Color.WHITE)
        }

        snackbar.show()
    }
}
