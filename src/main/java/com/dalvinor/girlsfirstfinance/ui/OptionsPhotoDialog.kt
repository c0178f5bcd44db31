/*
 * Presents a titled dialog with two tappable rows, take a picture and select from gallery, and
 * reports the chosen one through onItemSelectOpt as a companion string constant before dismissing.
 * onCreateView inflates the frame and styles the dialog window. onViewCreated then builds the
 * rows, fills in their texts and wires their clicks. The row views are lateinit and are assigned
 * only in inflateOptions, so that call must come before setLayout and the listeners.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R

class OptionsPhotoDialog : DialogFragment() {
    /**
     * Assigned only in inflateOptions; reading either row view earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var optTakePhotoLayout: View
    private lateinit var optFromGalleryLayout: View
    /**
     * Receives OPT_TAKE_PHOTO or OPT_FROM_GALLERY; when it is left null, a tap only dismisses the
     * dialog.
     */
    var onItemSelectOpt: ((String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.option_dialog, container, false)
        // Window styling runs only when the fragment has a dialog with a window; the no-title
        // feature is requested before setContentView, since Android requires window features
        // before content is added.
        dialog?.let {
            dialog!!.window?.let {
                dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog!!.requestWindowFeature(STYLE_NO_TITLE)
                dialog!!.setContentView(R.layout.option_dialog)
                dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inflateOptions()
        setLayout()
        optTakePhotoLayout.findViewById<TextView>(R.id.tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemSelectOpt?.invoke(OPT_TAKE_PHOTO)
                dismiss()
            }
        })
        optFromGalleryLayout.findViewById<TextView>(R.id.tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onItemSelectOpt?.invoke(OPT_FROM_GALLERY)
                dismiss()
            }
        })
    }

    private fun inflateOptions() {
        // Passing the parent with attachToRoot false gives each row the LinearLayout's layout
        // params; the rows are added below in order, so take-photo sits above gallery.
        optTakePhotoLayout = LayoutInflater.from(context).inflate(R.layout.app_text_view, requireView().findViewById<LinearLayout>(R.id.optionsLayout), false)
        optFromGalleryLayout = LayoutInflater.from(context).inflate(R.layout.app_text_view, requireView().findViewById<LinearLayout>(R.id.optionsLayout), false)
        requireView().findViewById<LinearLayout>(R.id.optionsLayout).addView(optTakePhotoLayout)
        requireView().findViewById<LinearLayout>(R.id.optionsLayout).addView(optFromGalleryLayout)
    }

    private fun setLayout() {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.profile_picture)
        requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE

        optTakePhotoLayout.findViewById<TextView>(R.id.tv).text = getString(R.string.take_a_picture)
        optFromGalleryLayout.findViewById<TextView>(R.id.tv).text = getString(R.string.select_from_gallery)
    }

    companion object {
        const val OPT_TAKE_PHOTO = "go to take photo"
        const val OPT_FROM_GALLERY = "go to gallery"
    }

}
