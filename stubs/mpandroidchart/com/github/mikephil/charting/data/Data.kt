// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls. The data classes keep the entries, colours and sizes they are given.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class BarDataSet(var values: List<BarEntry>, val label: String) : IBarDataSet {
    var colors: List<Int> = listOf(0xFF8CEAFF.toInt())
    /**
     * Stored only: BarChart here draws no value text, so these colours and BarData's valueTextSize
     * have no effect.
     */
    private var valueTextColors: List<Int> = listOf(0xFF000000.toInt())

    fun setValueTextColors(colors: List<Int>) {
        valueTextColors = colors
    }

    override fun getEntryCount() = values.size

    override fun getEntryForIndex(index: Int) = values[index]

    override fun getColor(index: Int) = colors[index % colors.size]
}

class BarData(private val dataSets: List<IBarDataSet>) {
    /** Width of each bar in x units. */
    var barWidth = 0.85f
    private var valueTextSize = 10f

    val dataSetCount: Int
        get() = dataSets.size

    fun getDataSetByIndex(index: Int): IBarDataSet = dataSets[index]

    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }

    /**
     * Entries are read afresh on every draw, so there is nothing to recompute.
     */
    fun notifyDataChanged() {
    }
}
