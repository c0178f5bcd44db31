// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls. A plain view that keeps its data, settings and listener, draws the
// bars in their solid colours with the x-axis labels under them, and selects the bar tapped.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Every entry gets an equal slot across the width, from the lowest x to the highest, and its bar
 * stands from the zero line in the middle of its slot. Lifting a finger over a slot selects that
 * slot's entry and tells the listener set with setOnChartValueSelectedListener.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The description, legend, y-axis labels, grid lines and axis lines are never drawn here,
     * unlike MPAndroidChart, which draws them when enabled; xAxis.position is ignored and labels
     * always go under the bars.
     */
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var isHighlightFullBarEnabled = false
    var isHighlightPerDragEnabled = true

    private val dataHolder = AtomicReference<BarData>()
    private var listener: OnChartValueSelectedListener? = null
    /**
     * These settings are only stored: this stub draws no bar shadows, value labels or grid
     * background and has no pinch or scale gestures, and moveViewToX and setVisibleXRangeMaximum
     * neither scroll nor limit the view, all of which MPAndroidChart does.
     */
    private var drawBarShadow = false
    private var drawValueAboveBar = true
    private var pinchZoom = false
    private var drawGridBackground = false
    private var scaleEnabled = true
    private var visibleXRangeMaximum = Float.MAX_VALUE
    private var viewX = 0f
    /** In dp, as the library takes it. */
    private var extraBottomOffset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Typed like the library's Java getter (a platform type): null until data is set, and usable
     * without a null check once it is.
     */
    var data
        get() = dataHolder.get()
        set(value) {
            dataHolder.set(value)
        }

    fun setDrawBarShadow(enabled: Boolean) {
        drawBarShadow = enabled
    }

    fun setDrawValueAboveBar(enabled: Boolean) {
        drawValueAboveBar = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    fun setExtraBottomOffset(offset: Float) {
        extraBottomOffset = offset
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setVisibleXRangeMaximum(range: Float) {
        visibleXRangeMaximum = range
    }

    fun moveViewToX(x: Float) {
        viewX = x
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener) {
        listener = l
    }

    fun notifyDataSetChanged() {
        invalidate()
    }

    /** Every entry with the index of its data set. */
    private fun entries(): List<Pair<Int, BarEntry>> {
        val data = dataHolder.get() ?: return emptyList()
        return (0 until data.dataSetCount).flatMap { i ->
            val set = data.getDataSetByIndex(i)
            (0 until set.getEntryCount()).map { i to set.getEntryForIndex(it) }
        }
    }

    private fun dp(value: Float) = value * resources.displayMetrics.density

    private fun labelHeight() =
        if (xAxis.isEnabled && xAxis.isDrawLabelsEnabled) dp(xAxis.textSize) * 1.5f + dp(extraBottomOffset) else 0f

    /** Width of one entry's slot, in pixels. */
    private fun slotWidth(entries: List<BarEntry>): Float {
        val span = entries.maxOf { it.x } - entries.minOf { it.x } + 1f
        return (width - paddingLeft - paddingRight) / span
    }

    private fun slotCenter(x: Float, minX: Float, slot: Float) = paddingLeft + (x - minX + 0.5f) * slot

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = dataHolder.get() ?: return
        val entries = entries().map { it.second }
        if (entries.isEmpty()) return
        val minX = entries.minOf { it.x }
        val slot = slotWidth(entries)
        val top = paddingTop.toFloat()
        val bottom = height - paddingBottom - labelHeight()
        // The value range always holds zero, with the axis's spaces added above and below.
        var maxY = max(0f, entries.maxOf { it.y })
        var minY = min(0f, entries.minOf { it.y })
        if (maxY == minY) maxY = 1f
        val range = maxY - minY
        maxY += range * axisLeft.spaceTop / 100f
        minY -= range * axisLeft.spaceBottom / 100f
        val toPx = { y: Float -> top + (maxY - y) / (maxY - minY) * (bottom - top) }
        val zero = toPx(0f)

        paint.style = Paint.Style.FILL
        for (i in 0 until data.dataSetCount) {
            val set = data.getDataSetByIndex(i)
            for (j in 0 until set.getEntryCount()) {
                val e = set.getEntryForIndex(j)
                val center = slotCenter(e.x, minX, slot)
                val half = data.barWidth * slot / 2f
                paint.color = set.getColor(j)
                canvas.drawRect(center - half, min(zero, toPx(e.y)), center + half, max(zero, toPx(e.y)), paint)
            }
        }
        if (axisLeft.isDrawZeroLineEnabled) {
            paint.color = axisLeft.zeroLineColor
            paint.strokeWidth = dp(axisLeft.zeroLineWidth)
            canvas.drawLine(paddingLeft.toFloat(), zero, (width - paddingRight).toFloat(), zero, paint)
        }
        if (xAxis.isEnabled && xAxis.isDrawLabelsEnabled) {
            paint.color = xAxis.textColor
            paint.textSize = dp(xAxis.textSize)
            paint.textAlign = Paint.Align.CENTER
            for (e in entries) {
                val label = xAxis.valueFormatter?.getFormattedValue(e.x) ?: e.x.toString()
                canvas.drawText(label, slotCenter(e.x, minX, slot), bottom + dp(xAxis.textSize) * 1.2f, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                performClick()
                val entries = entries()
                if (entries.isEmpty()) {
                    listener?.onNothingSelected()
                } else {
                    val minX = entries.minOf { it.second.x }
                    val slot = slotWidth(entries.map { it.second })
                    val (set, e) = entries.minByOrNull { abs(slotCenter(it.second.x, minX, slot) - event.x) }!!
                    // Unlike MPAndroidChart, the tapped bar is not drawn highlighted, and dragging
                    // never selects, whatever isHighlightPerDragEnabled says.
                    listener?.onValueSelected(e, Highlight(e.x, e.y, set))
                }
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
