// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls.
package com.github.mikephil.charting.highlight

/**
 * The selected value: its x and y and the index of the data set it belongs to.
 */
class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
