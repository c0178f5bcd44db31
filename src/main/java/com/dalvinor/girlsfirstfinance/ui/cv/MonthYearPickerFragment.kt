/*
 * Shows two NumberPickers for choosing a month, displayed as a short label, and a year from 1960
 * to the current year. A caller can set starting values with settingInitialValues before the view
 * is created, because the pickers read initialValues only during onViewCreated. Later, update
 * moves both pickers. Whenever either picker's value changes, onChangeListener receives the month
 * label and the year. The companion's arrayMonths and getMonth convert between the 1-based picker
 * value and the label.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.Fragment
import com.dalvinor.girlsfirstfinance.R
import java.util.Calendar

class MonthYearPickerFragment: Fragment() {

    /**
     * Pair of (1-based month number, year). When null, each picker falls back to today's month or
     * year.
     */
    var initialValues: Pair<Int, Int>? = null
    private val calendarToday = Calendar.getInstance()
    /**
     * Assigned only in setUpYearPicker, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var LIMIT_YEAR : Pair<Int, Int>
    /**
     * Range 1..12 lines up with the twelve labels in arrayMonths, which are indexed by value - 1.
     */
    var LIMIT_MONTH: Pair<Int, Int> = Pair(1, 12)
    var onChangeListener: OnChangeListener? = null

    interface OnChangeListener{
        fun getNewValues(month: String, year: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_month_year_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpMonthPicker()
        setUpYearPicker()

        val monthPicker: NumberPicker = requireView().findViewById(R.id.monthPicker)
        // The month listener reads the year picker's current value to complete the pair it
        // reports.
        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            onChangeListener?.getNewValues(getFocusedMonth(newVal), requireView().findViewById<NumberPicker>(R.id.yearPicker).value)
        }

        val yearPicker: NumberPicker = requireView().findViewById(R.id.yearPicker)
        // The year listener takes the month from the month picker's current value.
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            onChangeListener?.getNewValues(getFocusedMonth(), newVal)
        }
    }

    /**
     * A null pair leaves initialValues untouched. A label missing from arrayMonths is stored as
     * month -1, because that is what getMonth returns.
     */
    fun settingInitialValues(p: Pair<String, Int>?) {
        if(p != null)
            this@MonthYearPickerFragment.initialValues = Pair(getMonth(p.first), p.second)
    }

    private fun setUpYearPicker() {
        LIMIT_YEAR =  Pair(1960, calendarToday.get(Calendar.YEAR))
        val yearPicker: NumberPicker = requireView().findViewById(R.id.yearPicker)
        yearPicker.minValue = LIMIT_YEAR.first
        yearPicker.maxValue = LIMIT_YEAR.second
        // The current year also serves as the maximum, so the default always sits inside the
        // range.
        yearPicker.value = initialValues?.second ?: calendarToday.get(Calendar.YEAR)
    }

    private fun setUpMonthPicker() {
        val monthPicker: NumberPicker = requireView().findViewById(R.id.monthPicker)
        monthPicker.minValue = LIMIT_MONTH.first
        monthPicker.maxValue = LIMIT_MONTH.second
        monthPicker.displayedValues = arrayMonths
        // Calendar.MONTH is 0-based, hence the + 1: in March it yields 2, so the picker shows
        // value 3, "Mar".
        monthPicker.value =  initialValues?.first ?: calendarToday.get(Calendar.MONTH) + 1
    }

    /**
     * Needs the view to exist, because requireView throws otherwise. The month label is converted
     * to its 1-based number.
     */
    fun update(month: String, year: Int){
        requireView().findViewById<NumberPicker>(R.id.monthPicker).value = getMonth(month)
        requireView().findViewById<NumberPicker>(R.id.yearPicker).value =  year
    }

    // Month values are 1-based; defaults to the month currently shown in the picker
    private fun getFocusedMonth(monthValue: Int = requireView().findViewById<NumberPicker>(R.id.monthPicker).value) =
        arrayMonths[monthValue - 1]

    companion object{
        /**
         * Linear search that counts from 1 with an exact, case-sensitive match: "Mar" returns 3,
         * while "Jun" returns -1 because the label is "June".
         */
        fun getMonth(monthToSearch: String): Int{
            var n = 0
            arrayMonths.forEach {
                n += 1
                if (monthToSearch == it)
                    return n
            }
            IllegalArgumentException("Month not found")
            return -1
        }
        val arrayMonths: Array<String> =
            arrayOf("Jan",
                "Feb",
                "Mar",
                "Apr",
                "May",
                "June",
                "July",
                "Aug",
                "Sep",
                "Oct",
                "Nov",
                "Dec"
            )
    }

}
