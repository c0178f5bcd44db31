/*
 * A dialog fragment that shows one ServiceItem's icon, name and description and waits for accept.
 * The caller sets the accept callback before showing the dialog. Pressing accept runs the
 * callback, if set, and dismisses. onStart widens the window and clears its background.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem

/**
 * Introduces a service (icon, name, description) the first time it is opened. Accept runs the
 * callback set with setOnClickAccept, then closes the dialog.
 */
class ServiceDialog(private val service: ServiceItem) : DialogFragment() {

    /**
     * Null until set, in which case accept only closes the dialog.
     */
    private var onClickAccept: (() -> Unit)? = null

    fun setOnClickAccept(onClickAccept: () -> Unit) {
        this.onClickAccept = onClickAccept
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // resId is used as a drawable resource, so it must name one.
        view.findViewById<ImageView>(R.id.ivService).setImageResource(service.resId)
        view.findViewById<TextView>(R.id.tvName).text = service.name
        view.findViewById<TextView>(R.id.tvDescription).text = service.description
        view.findViewById<AppCompatButton>(R.id.btnAccept).setOnClickListener {
            onClickAccept?.invoke()
            dismiss()
        }
    }

    /**
     * Runs after the dialog is created, so dialog is non-null here; this is why the window is
     * sized at this point.
     */
    override fun onStart() {
        super.onStart()
        // 90% of the screen width, on a transparent window so the layout's rounded card shows.
        val width = (resources.displayMetrics.widthPixels * 0.90).toInt()
        dialog!!.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
