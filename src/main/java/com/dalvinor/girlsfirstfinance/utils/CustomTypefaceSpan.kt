/*
 * Text span that sets a given Typeface for both drawing and measuring, so measured width matches
 * what is drawn. When the old typeface had bold or italic that the new face lacks, it fakes them.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint,newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int
        val old: Typeface? = paint.typeface
        oldStyle = old?.style ?: 0

        // Style bits the old face had but tf lacks: old BOLD_ITALIC (3) with tf NORMAL (0) gives
        // 3, so fake bold is switched on and a -0.25 skew slants the glyphs like italic.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }

}
