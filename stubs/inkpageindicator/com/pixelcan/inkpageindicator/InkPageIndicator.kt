// Stand-in for InkPageIndicator (com.pixelcan.inkpageindicator), which no registry here serves:
// only the members the app calls. It draws one dot per page of a ViewPager, the current page's
// dot in another colour, and redraws when the page changes.
package com.pixelcan.inkpageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class InkPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    private var viewPager: ViewPager? = null
    /**
     * Dot size, gap and both colours are fixed here, unlike the library, which reads them from XML
     * attributes that this stub ignores.
     */
    private val dotDiameter = 8 * resources.displayMetrics.density
    private val dotGap = 12 * resources.displayMetrics.density
    private val pagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFBDBDBD.toInt() }
    private val currentPagePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFEC407A.toInt() }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The dots are only redrawn here, while the library animates the current dot moving to
            // the new page.
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        requestLayout()
        invalidate()
    }

    private fun pageCount(): Int = viewPager?.adapter?.count ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = pageCount()
        val width = paddingLeft + paddingRight + (count * dotDiameter + maxOf(count - 1, 0) * dotGap).toInt()
        val height = paddingTop + paddingBottom + dotDiameter.toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val count = pageCount()
        if (count == 0) return
        val current = viewPager!!.currentItem
        // The row of dots is centred in the view.
        val rowWidth = count * dotDiameter + (count - 1) * dotGap
        val radius = dotDiameter / 2
        var x = (width - rowWidth) / 2 + radius
        val y = height / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, y, radius, if (i == current) currentPagePaint else pagePaint)
            x += dotDiameter + dotGap
        }
    }
}
