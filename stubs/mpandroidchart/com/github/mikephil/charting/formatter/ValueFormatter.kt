// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves: only
// the members the app calls.
package com.github.mikephil.charting.formatter

/**
 * Turns an axis value into the label drawn for it; by default the number itself.
 */
abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()
}
