/*
 * Edits one CV entry in a dialog. onViewCreated fills the form from infoCV when one is given, and
 * the date fields open a picker when clicked. On accept, the dialog checks the fields, builds a
 * fresh InfoCV and sends it to the add or edit callback. The entry passed in is never changed; the
 * callback gets a new object that carries the old id. Dates stay dd/MM/yyyy strings all the way
 * from the picker to the entity.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.InfoCV
import kotlinx.android.synthetic.main.dialog_info_cv.*
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Form for one education or experience entry: name, from, to and whether it is current. A null
 * infoCV adds a new entry and answers through setOnClickAccept; a given one is prefilled and
 * answers through setOnClickEdit with its id kept. Both get isAddEducation back, so the caller
 * knows the list.
 */
class InfoCVDialog(private val isAddEducation: Boolean, private val infoCV: InfoCV?) : DialogFragment() {

    /**
     * Each callback is null until set, and an unset callback makes accept only close the dialog.
     */
    private var onAccept: ((InfoCV, Boolean) -> Unit)? = null
    private var onEdit: ((InfoCV, Boolean) -> Unit)? = null

    // Dates are kept as the entity keeps them.
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)

    fun setOnClickAccept(listener: (InfoCV, Boolean) -> Unit) {
        onAccept = listener
    }

    fun setOnClickEdit(listener: (InfoCV, Boolean) -> Unit) {
        onEdit = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_info_cv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For example "Add education" or "Edit experience".
        mTitle.text = "${getString(if (infoCV == null) R.string.add else R.string.edit)} ${
            getString(if (isAddEducation) R.string.education else R.string.experience).toLowerCase()}"

        infoCV?.let {
            mName.setText(it.name)
            mFrom.setText(it.from)
            mTo.setText(it.to)
            // A null isCurrent counts as not current and leaves the box unchecked.
            mCurrent.isChecked = it.isCurrent == true
        }

        mFrom.setOnClickListener { pickDate(mFrom) }
        mTo.setOnClickListener { pickDate(mTo) }

        mAccept.setOnClickListener {
            // Name and from are needed; to only when the entry is not current.
            if (mName.text.isBlank() || mFrom.text.isBlank() || (!mCurrent.isChecked && mTo.text.isBlank())) {
                // Returns without dismissing, so the user can complete the form.
                mMessage.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // When the entry is current, to is null even if the to field still holds a date, and
            // isCurrent mirrors the checkbox.
            val info = InfoCV(
                id = infoCV?.id,
                name = mName.text.toString(),
                from = mFrom.text.toString(),
                to = if (mCurrent.isChecked) null else mTo.text.toString(),
                isCurrent = mCurrent.isChecked
            )
            // Whether an entry was passed in, not whether it has an id, decides which callback
            // runs.
            if (infoCV == null) onAccept?.invoke(info, isAddEducation) else onEdit?.invoke(info, isAddEducation)
            dismiss()
        }

        mCancel.setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // 90% of the screen width, as SummaryCVDialog does.
        dialog!!.window?.setLayout((resources.displayMetrics.widthPixels * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Opens a calendar on the field's date, or today when the field has none, and writes the
     * picked day back as dd/MM/yyyy.
     */
    private fun pickDate(field: EditText) {
        // The calendar starts at the current time; only its date part ever reaches the field.
        val calendar = Calendar.getInstance()
        // With a ParsePosition, parse returns null instead of throwing on text it can't read, such
        // as an empty field, so the picker then opens on today.
        dateFormat.parse(field.text.toString(), ParsePosition(0))?.let { calendar.time = it }
        // The picker's month is 0-based, as Calendar.set expects, so no offset is needed; for
        // example, March arrives as 2 and is formatted as 03.
        DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            field.setText(dateFormat.format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }
}
