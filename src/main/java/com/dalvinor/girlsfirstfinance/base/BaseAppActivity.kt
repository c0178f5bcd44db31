/*
 * A base activity that implements LoaderView. It keeps at most one LoaderDialog on screen for
 * progress and reports errors through AppDialog under the app name. showBack has to run after the
 * layout holding R.id.toolbar has been set, because it finds the toolbar by id. It sets that
 * toolbar as the action bar with a back icon, then tints its background according to the panic
 * flag read from SharedPreferencesManager.
 */
package com.dalvinor.girlsfirstfinance.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.LoaderDialog
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.dalvinor.girlsfirstfinance.R

/**
 * App activity class for all other activities extends from this
 */
open class BaseAppActivity : AppCompatActivity(), LoaderView {

    /**
     * The progress dialog shown last, if any; each showProgressDialog call replaces it with a new
     * one.
     */
    private var mDialog : LoaderDialog? = null
    private var mustAnimBack = false
    private var mustAnimClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun showBack(title : String? = null) {
        mustAnimBack = true
        findViewById<Toolbar>(R.id.toolbar)?.let {
            it.setTitleTextColor(Color.BLACK)
            setSupportActionBar(it)
            // A null title and an empty title both end up as an empty toolbar title.
            if(title == null || title.isEmpty()){
                supportActionBar?.setToolbar("", com.dalvinor.girlsfirstfinance.R.drawable.ic_back)
            }else{
                supportActionBar?.setToolbar(title, com.dalvinor.girlsfirstfinance.R.drawable.ic_back)
            }
        }
        // Runs even when no toolbar exists; the helper's safe call then changes nothing.
        setToolbar(SharedPreferencesManager.isInPanic(this))
    }

    private fun setToolbar(isPanic : Boolean){
        // Uses the pink gradient while in panic mode and the app gradient otherwise.
        findViewById<Toolbar>(R.id.toolbar)?.background = (if(isPanic) getDrawable(com.dalvinor.girlsfirstfinance.R.drawable.gradient_pink)
        else getDrawable(com.dalvinor.girlsfirstfinance.R.drawable.gradient_app))
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like the back button, so a subclass that overrides onBackPressed
        // also controls up navigation.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun showProgressDialog() {
        // All dialog work is skipped while the activity is finishing, and an open dialog is
        // dismissed before a new one is created.
        if (!isFinishing) {
            if (mDialog != null && mDialog!!.isShowing) {
                hideProgressDialog()
            }
            mDialog = LoaderDialog(this, com.dalvinor.girlsfirstfinance.R.style.NewDialog)
            mDialog?.show()
        }
    }

    override fun hideProgressDialog() {
        if (!isFinishing) {
            if (mDialog != null && mDialog!!.isShowing) {
                mDialog?.dismiss()
            }
        }
    }

    override fun showErrorAlert(message: String?) {
        AppDialog.showDialog(this, getString(com.dalvinor.girlsfirstfinance.R.string.app_name), message)
    }

    override fun getContext(): Context {
        return this
    }
}
