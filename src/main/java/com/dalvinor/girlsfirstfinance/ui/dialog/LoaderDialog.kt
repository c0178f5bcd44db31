/*
 * A dialog whose only content is a ProgressBar in the given theme. setCancelable(false) blocks
 * both back and outside touches, so only a dismiss call from code closes it.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * A spinner over the screen while a request runs; the user can't dismiss it.
 */
class LoaderDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
    }
}
