/*
 * Shows a single text field in a dialog and returns its text through onClickSave when the button
 * is pressed. newInstance stores the starting text, title and hint. onViewCreated styles the
 * window, fills the views from those values and wires the button. An empty field shows a message
 * and keeps the dialog open; any other text goes to the callback before the dialog closes.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R

class EditDialog : DialogFragment() {
    private var originalText: String? = null
    private var titleDialog: String? = null
    private var hintText: String? = null
    /**
     * Public and lateinit: newInstance sets it, and a button click throws if it was never set.
     */
    lateinit var onClickSave: ((String) -> Unit)
    /**
     * Returns the same instance so the caller can keep it; the context must be an
     * AppCompatActivity or the cast throws.
     */
    fun show(context: Context): EditDialog {
        show((context as AppCompatActivity).supportFragmentManager, null)
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.base_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpBackgroundDialog()
        setLayouts()
        requireView().findViewById<AppCompatButton>(R.id.btn).setOnClickListener {
            // Text made only of spaces has a length above zero, so it passes this check.
            if (requireView().findViewById<AppCompatEditText>(R.id.etInput).text == null || requireView().findViewById<AppCompatEditText>(
                    R.id.etInput
                ).text!!.isEmpty()
            ) {
                requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.empty_field)
            } else {
                onClickSave.invoke(
                    requireView().findViewById<AppCompatEditText>(R.id.etInput).text.toString()
                )
                dismiss()
            }
        }
    }

    private fun setLayouts() {
        // A fixed label is shown when no title was stored.
        requireView().findViewById<TextView>(R.id.tvTitle).text = titleDialog ?: "Not available"
        // The field is prefilled only when a starting text exists; otherwise it keeps what the
        // layout gives it.
        originalText?.let {
            requireView().findViewById<AppCompatEditText>(R.id.etInput).setText(it)
        }
        // A null hint is assigned as well, so no hint is shown in that case.
        requireView().findViewById<AppCompatEditText>(R.id.etInput).hint = hintText
    }

    /**
     * Skipped while the dialog or its window is absent; otherwise it makes the background
     * transparent and the window screen-wide, with a height that fits its content.
     */
    private fun setUpBackgroundDialog() {
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog?.setContentView(R.layout.base_add_dialog)
                dialog?.window?.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    companion object {
        fun newInstance(
            context: Context,
            originalText: String? = null,
            title: String,
            hint: String? = null,
            onClickSave: ((String) -> Unit),

            ): EditDialog {
            val dialog = EditDialog()
            dialog.originalText = originalText
            dialog.titleDialog = title
            dialog.hintText = hint
            dialog.onClickSave = onClickSave
            return dialog
        }
    }


}
