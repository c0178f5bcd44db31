/*
 * Gives fragments one loader dialog at a time and an error alert, and skips both once the fragment
 * is no longer added to its activity. showProgressDialog dismisses a loader that is still showing
 * before it builds a new one, and hideProgressDialog dismisses whichever loader is current.
 * getContext is overridden to return a non-null type, so these methods pass it straight to the
 * dialogs.
 */
package com.dalvinor.girlsfirstfinance.base

import android.content.Context
import androidx.fragment.app.Fragment
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.LoaderDialog

/**
 * Fragment class for the app's screens: the loader, the error alert and a non-null context, as
 * BaseAppActivity gives activities.
 */
open class BaseAppFragment : Fragment(), LoaderView {

    /**
     * The last loader built. It is kept after dismissal, so isShowing, not null, tells whether one
     * is up.
     */
    private var mDialog: LoaderDialog? = null

    override fun showProgressDialog() {
        if (isAdded) {
            if (mDialog != null && mDialog!!.isShowing) {
                hideProgressDialog()
            }
            mDialog = LoaderDialog(context, R.style.NewDialog)
            mDialog?.show()
        }
    }

    override fun hideProgressDialog() {
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog?.dismiss()
        }
    }

    override fun showErrorAlert(message: String?) {
        if (isAdded) {
            AppDialog.showDialog(context, getString(R.string.app_name), message)
        }
    }

    /**
     * Only called while the fragment is attached.
     */
    override fun getContext(): Context {
        // Throws when the fragment is detached instead of returning null.
        return super.getContext()!!
    }
}
