// Stand-in for Scatter's charts (com.intrusoft.scatter), which no registry here serves: only the
// members the app calls. A plain view that draws each slice as a solid wedge of the circle.
package com.intrusoft.scatter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * Slices follow each other clockwise from the top. As in the library, data whose shares add up
 * to more than 100 percent is not drawn.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var chartData: List<ChartData> = emptyList()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setChartData(data: List<ChartData>) {
        chartData = data
    }

    fun getChartData(): List<ChartData> = chartData

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (chartData.sumOf { it.partInPercent.toDouble() } > 100.0) return
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        val size = min(w, h)
        val left = paddingLeft + (w - size) / 2
        val top = paddingTop + (h - size) / 2
        val oval = RectF(left, top, left + size, top + size)
        var start = -90f
        for (slice in chartData) {
            val sweep = slice.partInPercent * 360f / 100f
            paint.color = slice.backgroundColor
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
