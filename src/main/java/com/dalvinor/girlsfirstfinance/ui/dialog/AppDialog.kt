/*
 * Builds alert dialogs from a context that may be null and does nothing when it is. The
 * ConfirmListener overload only adapts the listener to the lambda overload, so both confirm
 * dialogs look and act alike.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * Modal alert with a title and a message; with a positive label it asks to confirm and runs the
 * listener only when the user does.
 */
object AppDialog {

    interface ConfirmListener {
        fun onClick()
    }

    /**
     * A single OK button with no listener, so pressing it only closes the alert.
     */
    fun showDialog(context: Context?, title: String, message: String?) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showDialog(context: Context?, title: String, message: String?, positiveLabel: String, listener: ConfirmListener) {
        showDialog(context, title, message, positiveLabel) { listener.onClick() }
    }

    /**
     * Cancel has no listener and only closes the dialog, so onConfirm never runs on cancel or any
     * other dismissal.
     */
    fun showDialog(context: Context?, title: String, message: String?, positiveLabel: String, onConfirm: () -> Unit) {
        context ?: return
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveLabel) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
