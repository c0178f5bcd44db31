/*
 * A dialog fragment that shows one CV entry's name as its title, with two buttons under it. The
 * caller registers the edit and delete callbacks before showing the dialog. Each button calls its
 * callback, if one is set, and then dismisses, and onStart sizes the window.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.InfoCV
import kotlinx.android.synthetic.main.dialog_edit_delete_info_cv.*

/**
 * Offers Edit or Delete for one entry. Either choice hands the entry back with isEducation, so
 * the caller knows the list, then closes the dialog.
 */
class EditDeleteInfoCVDialog(private val isEducation: Boolean, private val infoCV: InfoCV) : DialogFragment() {

    private var onEdit: ((InfoCV, Boolean) -> Unit)? = null
    private var onDelete: ((InfoCV, Boolean) -> Unit)? = null

    fun setOnClickEdit(listener: (InfoCV, Boolean) -> Unit) {
        onEdit = listener
    }

    fun setOnClickDelete(listener: (InfoCV, Boolean) -> Unit) {
        onDelete = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_edit_delete_info_cv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // mTitle, mEdit and mDelete are looked up through the synthetic import on the fragment's
        // view, which exists from this point on.
        mTitle.text = infoCV.name

        mEdit.setOnClickListener {
            onEdit?.invoke(infoCV, isEducation)
            dismiss()
        }

        mDelete.setOnClickListener {
            onDelete?.invoke(infoCV, isEducation)
            dismiss()
        }
    }

    // Sizing waits for onStart because the dialog and its window exist only after the dialog is
    // created, which is what makes the !! hold here.
    override fun onStart() {
        super.onStart()
        // 90% of the screen width, as SummaryCVDialog does.
        dialog!!.window?.setLayout((resources.displayMetrics.widthPixels * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
