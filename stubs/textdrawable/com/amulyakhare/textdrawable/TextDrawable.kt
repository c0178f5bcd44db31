// Stand-in for the TextDrawable library (com.amulyakhare.textdrawable), which no registry here
// serves: only the members the app calls. It draws the text centred on a solid rectangle.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

class TextDrawable private constructor(private val text: String, private val color: Int, builder: Builder) : Drawable() {

    private val shapePaint = Paint().apply { color = this@TextDrawable.color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = builder.textColor
        textSize = builder.fontSize.toFloat()
        textAlign = Paint.Align.CENTER
        builder.font?.let { typeface = it }
    }

    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds, shapePaint)
        val y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        shapePaint.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    /**
     * This stub always reports opaque, whereas the library's drawable reports translucent.
     */
    override fun getOpacity(): Int = PixelFormat.OPAQUE

    class Builder {
        internal var font: Typeface? = null
        /**
         * Both start at zero here, so the text stays invisible until fontSize and textColor are
         * called; the library instead defaults to white text sized from the bounds.
         */
        internal var fontSize = 0
        internal var textColor = 0

        fun beginConfig() = this
        fun endConfig() = this
        fun useFont(font: Typeface?) = apply { this.font = font }
        fun fontSize(size: Int) = apply { fontSize = size }
        fun textColor(color: Int) = apply { textColor = color }
        fun buildRect(text: String, color: Int): TextDrawable = TextDrawable(text, color, this)
    }

    companion object {
        fun builder() = Builder()
    }
}
