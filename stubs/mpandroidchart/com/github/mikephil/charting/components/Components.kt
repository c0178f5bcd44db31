// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls. The chart's parts keep the settings they are given; BarChart reads
// the ones it draws with.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
    var textColor = 0xFF000000.toInt()
    var textSize = 10f
}

class Description : ComponentBase()

class Legend : ComponentBase()

open class AxisBase : ComponentBase() {
    var isDrawLabelsEnabled = true
        private set
    var isDrawGridLinesEnabled = true
        private set
    var isDrawAxisLineEnabled = true
        private set
    var isCenterAxisLabelsEnabled = false
        private set
    /**
     * Taken as given here, while MPAndroidChart clamps the label count to between 2 and 25.
     */
    var labelCount = 6
    var valueFormatter: ValueFormatter? = null

    fun setDrawLabels(enabled: Boolean) {
        isDrawLabelsEnabled = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        isDrawGridLinesEnabled = enabled
    }

    fun setDrawAxisLine(enabled: Boolean) {
        isDrawAxisLineEnabled = enabled
    }

    fun setCenterAxisLabels(enabled: Boolean) {
        isCenterAxisLabelsEnabled = enabled
    }
}

class XAxis : AxisBase() {
    var position = XAxisPosition.TOP

    enum class XAxisPosition { TOP, BOTTOM }
}

class YAxis : AxisBase() {
    /** Room left above the highest and below the lowest value, in percent of the value range. */
    var spaceTop = 10f
    var spaceBottom = 10f
    var isDrawZeroLineEnabled = false
        private set
    var zeroLineColor = 0xFF808080.toInt()
    var zeroLineWidth = 1f

    fun setDrawZeroLine(enabled: Boolean) {
        isDrawZeroLineEnabled = enabled
    }
}
