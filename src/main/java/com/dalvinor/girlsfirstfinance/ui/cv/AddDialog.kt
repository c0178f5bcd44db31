/*
 * Shows a dialog that adds or edits one dated entry with a name, a "since" month-year and an
 * "until" month-year. A companion factory sets the entry, its adapter position and a save callback
 * before the dialog is shown. After the view is created, three input rows are inflated into the
 * body and filled. An embedded month-year picker then writes into whichever date row was last
 * touched. On save, the fields are checked in order, an InfoItem is built, and it goes back
 * through OnItemAddDialog before the dialog closes.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.my_cv.HeaderSection
import com.dalvinor.girlsfirstfinance.adapters.my_cv.InfoItem
import com.dalvinor.girlsfirstfinance.data.entities.Info

class AddDialog: DialogFragment(), MonthYearPickerFragment.OnChangeListener{

    /**
     * Receives the built item together with the adapter position that newInstance was given,
     * passed back unchanged.
     */
    interface OnItemAddDialog{
        fun onSaveInfo(infoItem: InfoItem, positionInAdapter: Int?)
    }

    //variables that need to be set
    private var infoItemToUpdate: InfoItem? = null
    /**
     * Not used by the dialog itself, only handed back to onSaveInfo.
     */
    private var positionInAdapter: Int? = null
    private var onItem: OnItemAddDialog? = null
    /**
     * Assigned only in newInstance, so an AddDialog built any other way throws when setLayouts
     * reads this.
     */
    lateinit var titleSection: String


    companion object {
        fun newInstance(
            context: Context,
            infoItem: InfoItem? = null,
            positionInAdapter: Int? = null,
            onItemAddDialog: OnItemAddDialog,
            headerSection: HeaderSection
        ): AddDialog {
            val addDialog = AddDialog()

            addDialog.infoItemToUpdate = infoItem
            addDialog.positionInAdapter = positionInAdapter
            addDialog.onItem = onItemAddDialog

            // Any other section falls back to an empty string, leaving only the add/edit word in
            // the dialog title.
            addDialog.titleSection = when(headerSection){
                HeaderSection.Education -> context.getString(R.string.education)
                HeaderSection.Employment -> context.getString(R.string.employment_history)
                HeaderSection.OtherExp -> context.getString(R.string.experience)
                else -> ""
            }

            return addDialog

        }

    }

    // for picker fragment; focus key 10 is the "since" field, 11 the "until" field
    lateinit var pickerFragment: MonthYearPickerFragment
    /**
     * Decides which date row getNewValues writes into; updatePickerFragment changes it on touch.
     */
    var focusKey: Int = UtilAddDialog.FOCUS_SINCE_PICKER
    /**
     * Built once, on the first changeColorLine call, because resources are needed and are only
     * available once the fragment is attached.
     */
    private var colorStateFocus: ColorStateList? = null
    private var colorStateUnfocus: ColorStateList? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.base_add_dialog,container,false)
    }

    /**
     * The order matters: the rows must be inflated before setLayouts fills them, and
     * setUpPickerFragment reads the since row's text and tints both rows, so it comes last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpBackgroundDialog()

        inflateLayouts()

        setLayouts()

        setUpPickerFragment()

        // Returning true consumes every touch event, so the field never gets the usual cursor
        // handling; ACTION_DOWN only moves the picker focus here and loads the field's current
        // text into the picker.
        sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).setOnTouchListener(
            object: View.OnTouchListener{
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    val action = event.action
                    if (action == MotionEvent.ACTION_DOWN){
                        updatePickerFragment(
                            UtilAddDialog.FOCUS_SINCE_PICKER,
                            sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString()
                        )
                    }
                    return true
                }
            }
        )

        // Same handling as the since row, but it points the picker focus at the until row.
        untilLayout.findViewById<AppCompatEditText>(R.id.etInput).setOnTouchListener(
            object: View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    val action = event.action
                    if (action == MotionEvent.ACTION_DOWN){
                        updatePickerFragment(
                            UtilAddDialog.FOCUS_UNTIL_PICKER,
                            untilLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString()
                        )
                    }
                    return true
                }
            }
        )


        // Clears any earlier message, then stops at the first failed check, so only one error is
        // shown at a time.
        requireView().findViewById<AppCompatButton>(R.id.btn).setOnClickListener(
            object : View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.GONE

                    //check errors
                    if (setErrorEmpty(sectionLayout.findViewById(R.id.etInput)))
                        return
                    if (setErrorEmpty(sinceLayout.findViewById(R.id.etInput)))
                        return
                    if (setErrorEmpty(untilLayout.findViewById(R.id.etInput)))
                        return
                    if (setErrorTime(
                            sinceLayout.findViewById(R.id.etInput),
                            untilLayout.findViewById(R.id.etInput))
                    )
                        return

                    // The id comes from the edited item, so it is null for a new entry; both dates
                    // pass through createDateString from the displayed text.
                    val infoItem = InfoItem.build(
                        info = Info(
                            id = infoItemToUpdate?.info?.id,
                            from = UtilAddDialog.createDateString(
                                sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString()
                            ),
                            to = UtilAddDialog.createDateString(
                                untilLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString()
                            ),
                            name = sectionLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString(),
                        ),
                        loading = true
                    )
                    // The dialog closes even when no callback was set.
                    onItem?.onSaveInfo(infoItem, positionInAdapter)
                    dismiss()
                }
            }
        )
    }

    /**
     * Called by the picker whenever its value changes; for example, a month value M and year 2020
     * write "M 2020" into the focused row.
     */
    override fun getNewValues(month: String, year: Int) {
        when(focusKey){
            UtilAddDialog.FOCUS_SINCE_PICKER -> {
                sinceLayout.findViewById<AppCompatEditText>(R.id.etInput)
                    .setText("$month $year")
            }
            UtilAddDialog.FOCUS_UNTIL_PICKER ->{
                untilLayout.findViewById<AppCompatEditText>(R.id.etInput)
                    .setText("$month $year")
            }
        }
    }
    /**
     * Does nothing when the fragment has no dialog window; otherwise the window gets a transparent
     * background and full width with height fitted to its content.
     */
    private fun setUpBackgroundDialog(){
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.base_add_dialog)
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The context must be an AppCompatActivity, otherwise the cast throws; the fragment is added
     * without a tag.
     */
    fun show(context: Context){
        show((context as AppCompatActivity).supportFragmentManager,null)
    }

    /**
     * All three rows come from the same layout, so each lookup of tvTitle or etInput has to be
     * scoped to its row view.
     */
    lateinit var sectionLayout: View
    lateinit var sinceLayout: View
    lateinit var untilLayout: View
    /**
     * The body layout is passed only for layout params (attach is false); the addView calls that
     * follow set the on-screen order: name, since, until.
     */
    private fun inflateLayouts(){
        sectionLayout = LayoutInflater.from(context).inflate(
            R.layout.input_text_add_dialog,
            requireView().findViewById(R.id.bodyLayout),
            false
        )
        sinceLayout = LayoutInflater.from(context).inflate(
            R.layout.input_text_add_dialog,
            requireView().findViewById(R.id.bodyLayout),
            false
        )
        untilLayout = LayoutInflater.from(context).inflate(
            R.layout.input_text_add_dialog,
            requireView().findViewById(R.id.bodyLayout),
            false
        )

        requireView().findViewById<LinearLayout>(R.id.bodyLayout)
            .addView(sectionLayout)

        requireView().findViewById<LinearLayout>(R.id.bodyLayout)
            .addView(sinceLayout)

        requireView().findViewById<LinearLayout>(R.id.bodyLayout)
            .addView(untilLayout)
    }
    @SuppressLint("SetTextI18n")
    private fun setLayouts(){
        // When editing an Employment entry, for example, this reads as the edit string, a space,
        // then the lower-cased employment_history string.
        requireView().findViewById<TextView>(R.id.tvTitle).text = "${if (infoItemToUpdate == null)
            getString(R.string.add) else getString(R.string.edit)} ${titleSection.toLowerCase()}"

        //set input type of each
        sectionLayout.findViewById<AppCompatEditText>(R.id.etInput).inputType = InputType.TYPE_CLASS_TEXT
        // The number class is set, but the soft keyboard is turned off below, so these fields are
        // filled by the picker.
        sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).inputType = InputType.TYPE_CLASS_NUMBER
        untilLayout.findViewById<AppCompatEditText>(R.id.etInput).inputType = InputType.TYPE_CLASS_NUMBER

        // no soft keyboard for the date fields, the picker fragment is used instead
        sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).showSoftInputOnFocus = false
        untilLayout.findViewById<AppCompatEditText>(R.id.etInput).showSoftInputOnFocus = false


        //set info
        setLayout(
            sectionLayout,
            titleSection,
            description = infoItemToUpdate?.name,
            titleSection
        )

        // In edit mode the existing description must be non-null, because getSinceUntil splits it
        // into the since and until texts; in add mode the pair is null and both rows start empty.
        val sinceUntil = infoItemToUpdate?.let {
            UtilAddDialog.getSinceUntil(it.description!!)
        }
        setLayout(
            sinceLayout,
            title = "${getString(R.string.since)}:",
            description = sinceUntil?.first,
            hint = getString(R.string.month_and_year)
        )
        setLayout(
            untilLayout,
            title = "${getString(R.string.until)}:",
            description = sinceUntil?.second,
            hint = getString(R.string.month_and_year)
            )
    }

    /**
     * The "Not available" default applies only when a caller leaves description out; every call
     * here passes it, so a null value clears the field.
     */
    private fun setLayout(
        layoutLine: View?,
        title: String?,
        description: String? = "Not available",
        hint: String?
    ){
        layoutLine?.findViewById<AppCompatTextView>(R.id.tvTitle)?.text= title
        layoutLine?.findViewById<AppCompatEditText>(R.id.etInput)?.setText(description)
        layoutLine?.findViewById<AppCompatEditText>(R.id.etInput)?.hint= hint
    }

    /**
     * All errors share this one TextView, so each new message replaces the one before.
     */
    private fun showMessage(message: String){
        requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMessage).text = message
    }

    /**
     * Counts text made only of whitespace as empty; returns true when a message was shown.
     */
    private fun setErrorEmpty(etInput: EditText?): Boolean{
        var error = false
        if (etInput?.text!!.isBlank()){ // !! may cause error if this is null
            showMessage(getString(R.string.text_error_empty_field_or_more))
            error = true
        }
        return error
    }

    /**
     * The outer when has only an else branch, so the year-then-month comparison always runs. For
     * example, since year 2021 and until year 2020 is an error. With equal years, the months are
     * compared through getMonth, and an equal month passes. Text that separateStringDate cannot
     * split gives the generic error.
     */
    private fun setErrorTime(etSince: EditText, etUntil: EditText): Boolean = // true when an error was shown
        when {
            else -> {
                val pairSince = UtilAddDialog.separateStringDate(etSince.text.toString())
                val pairUntil = UtilAddDialog.separateStringDate(etUntil.text.toString())
                when {
                    pairSince == null || pairUntil == null          -> {
                        showMessage(getString(R.string.text_error_unknown_try))
                        true
                    }
                    pairSince.second > pairUntil.second             -> {
                        showMessage(getString(R.string.error_since_until))
                        true
                    }
                    pairSince.second == pairUntil.second            ->{
                        if (MonthYearPickerFragment.getMonth(pairSince.first) >
                            MonthYearPickerFragment.getMonth(pairUntil.first)){
                            showMessage(getString(R.string.error_since_until))
                            true
                        }else false
                    }
                    else                                            -> false
                }
            }
        }


    /**
     * The focus is reset to since so that the tint and the picker's starting value match the since
     * row. The listener is attached before commit, so the picker can report back as soon as it is
     * added to the fragment_picker container through the child fragment manager.
     */
    private fun setUpPickerFragment(){
        focusKey = UtilAddDialog.FOCUS_SINCE_PICKER
        changeColorLine(focusKey)
        pickerFragment = MonthYearPickerFragment()
        pickerFragment.settingInitialValues(
            UtilAddDialog.separateStringDate(
                sinceLayout.findViewById<AppCompatEditText>(R.id.etInput).text.toString()
            )
        )
        pickerFragment.onChangeListener = this
        this.childFragmentManager.beginTransaction()
            .add(requireView().findViewById<FrameLayout>(R.id.fragment_picker).id, pickerFragment)
            .commit()
    }

    /**
     * The focus and tint switch even when the text cannot be parsed; in that case the picker keeps
     * its old value, but its next change goes into the newly focused row.
     */
    private fun updatePickerFragment(focusKeyNow: Int, string: String){
        focusKey = focusKeyNow
        changeColorLine(focusKey)
        val pairData = UtilAddDialog.separateStringDate(string)
        pairData?.let { pickerFragment.update(it.first, it.second) }
    }

    /**
     * Any key other than FOCUS_SINCE_PICKER is treated as until, so exactly one row is tinted as
     * focused.
     */
    private fun changeColorLine(focusKey: Int){
        if (colorStateFocus == null || colorStateUnfocus == null){
            colorStateFocus = ColorStateList.valueOf(resources.getColor(R.color.colorAppNormal))
            colorStateUnfocus = ColorStateList.valueOf(resources.getColor(R.color.colorGray))
        }
        if (focusKey == UtilAddDialog.FOCUS_SINCE_PICKER) {
            ViewCompat.setBackgroundTintList(
                sinceLayout.findViewById(R.id.etInput),
                colorStateFocus
            )
            ViewCompat.setBackgroundTintList(
                untilLayout.findViewById(R.id.etInput),
                colorStateUnfocus
            )
        }else{
            ViewCompat.setBackgroundTintList(
                untilLayout.findViewById(R.id.etInput),
                colorStateFocus
            )
            ViewCompat.setBackgroundTintList(
                sinceLayout.findViewById(R.id.etInput),
                colorStateUnfocus
            )
        }

    }

}
