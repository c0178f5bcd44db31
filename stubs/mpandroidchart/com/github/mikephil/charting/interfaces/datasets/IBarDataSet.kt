// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls.
package com.github.mikephil.charting.interfaces.datasets

import com.github.mikephil.charting.data.BarEntry

/**
 * What BarChart reads from a set of bars.
 */
interface IBarDataSet {
    fun getEntryCount(): Int

    fun getEntryForIndex(index: Int): BarEntry

    /** The colour of the bar at index; the colours repeat when there are fewer than bars. */
    fun getColor(index: Int): Int
}
