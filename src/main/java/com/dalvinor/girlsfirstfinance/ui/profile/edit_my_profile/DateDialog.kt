/*
 * Shows a date picker in a dialog and returns the chosen day as a string in the caller's pattern.
 * newInstance fills the title, pattern, callback and optional starting date. onViewCreated then
 * sizes the window, sets the title and opens the picker on that starting date, or on today if it
 * is absent or fails to parse. Each picker change overwrites datePickerYMD. The button formats the
 * last stored day, passes it to the callback and closes the dialog.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class DateDialog : DialogFragment() {

    /**
     * Lateinit and set only by newInstance, so an instance built any other way throws when this is
     * first read.
     */
    private lateinit var onClickOption: ((date: String) -> Unit)
    /**
     * The same pattern both parses originalDate and formats the result, so a starting date must be
     * written in it.
     */
    private lateinit var dateFormat: String
    /**
     * Year, 1-based month and day the picker shows: set when it opens, then on each change.
     */
    private var datePickerYMD: Triple<Int, Int, Int>? = null
    /**
     * Starting date written in dateFormat; null opens the picker on today.
     */
    private var originalDate: String? = null
    private lateinit var title: String
    /**
     * The context must be an AppCompatActivity or the cast throws; the dialog is added with no
     * tag.
     */
    fun show(context: Context) {
        show((context as AppCompatActivity).supportFragmentManager, null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.base_date_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpBackgroundDialog()
        requireView().findViewById<TextView>(R.id.tvTitle).text = title
        setUpPickerListener()
        // The picker is set up before the button is wired, so datePickerYMD already holds a day
        // even if the user never touches the picker.
        requireView().findViewById<AppCompatButton>(R.id.btn).setOnClickListener {
            onClickOption(createDateString())
            dismiss()
        }

    }

    /**
     * Starts from the current instant, so the time-of-day fields stay those of now and only year,
     * month and day come from the picker; with no stored day, today is formatted.
     */
    private fun createDateString(): String {
        val calendar = Calendar.getInstance()
        datePickerYMD?.let {
            // The stored month is 1-based, Calendar expects 0-based
            calendar.set(it.first, it.second - 1, it.third)
        }

        val formatter = SimpleDateFormat(dateFormat)
        return formatter.format(calendar.time)
    }

    @SuppressLint("SimpleDateFormat")
    private fun setUpPickerListener() {
        // Listener for updating temporary date parts
        val listenerDate = DatePicker.OnDateChangedListener { datePicker, year, monthOfYear, dayOfMonth ->
            datePickerYMD = Triple(year, monthOfYear + 1, dayOfMonth)
        }

        val calendar = Calendar.getInstance()
        originalDate?.let {
            // Parse the original date string to Date object
            try {
                val formatter = SimpleDateFormat(dateFormat)
                calendar.time = formatter.parse(originalDate!!)!!
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        // An untouched picker sends the date it opened on
        datePickerYMD =
            Triple(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))

        // Set up DatePicker with initial date
        requireView().findViewById<DatePicker>(R.id.datePicker).init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            listenerDate
        )
    }

    /**
     * Does nothing while no dialog or window exists; otherwise the background becomes transparent
     * and the window spans the screen width with a height that fits its content.
     */
    private fun setUpBackgroundDialog() {
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
    }
    companion object {
        /**
         * This is the only place that fills the lateinit fields, so each dialog must come from
         * here.
         */
        fun newInstance(
            title: String,
            dateFormat: String,
            onClickOption: ((date: String) -> Unit),
            originalDate: String? = null,
        ): DateDialog {
          val dialog =  DateDialog()
            dialog.onClickOption = onClickOption
            dialog.dateFormat = dateFormat
            dialog.originalDate = originalDate
            dialog.title = title
            return  dialog
        }
    }

}
