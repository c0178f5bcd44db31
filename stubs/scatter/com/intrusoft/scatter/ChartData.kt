// Stand-in for Scatter's charts (com.intrusoft.scatter), which no registry here serves: only the
// members the app calls.
package com.intrusoft.scatter

/**
 * One slice: its label, its share of the circle in percent, and its text and fill colours.
 */
class ChartData(val displayText: String?, val partInPercent: Float, val textColor: Int, val backgroundColor: Int)
