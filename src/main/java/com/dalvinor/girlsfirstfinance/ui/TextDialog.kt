/*
 * Shows one message passed in through the TEXT_EXTRA argument, with an accept button that closes
 * the dialog. onCreate reads the argument into text, onCreateView inflates the layout and styles
 * the dialog window, and onViewCreated reveals the message and the button.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R

class TextDialog : DialogFragment() {

    var text : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, or with the key absent, text stays null and tvText shows nothing.
        arguments?.let {
            text = it.getString(TEXT_EXTRA)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.text_dialog, container, false)
        // Styling happens only when a dialog with a window exists; the no-title feature is
        // requested before any content is set, as Android requires.
        dialog?.let {
            dialog?.window?.let {
                dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog?.requestWindowFeature(STYLE_NO_TITLE)
                dialog?.setContentView(R.layout.base_add_dialog)
                dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvText).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.btnAccept).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvText).text = text
        // Accept only dismisses; no result is passed back to the caller.
        requireView().findViewById<AppCompatButton>(R.id.btnAccept).setOnClickListener {
            dismiss()
        }

    }

    companion object {
        const val TEXT_EXTRA = "textToShow"
    }

}
