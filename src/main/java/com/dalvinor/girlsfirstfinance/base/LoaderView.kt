/*
 * The contract a screen implements to show or hide progress, show error alerts and expose its
 * Context.
 */
package com.dalvinor.girlsfirstfinance.base

import android.content.Context

interface LoaderView {
    fun showProgressDialog()
    fun hideProgressDialog()
    fun showErrorAlert(message: String?)
    fun getContext(): Context
}
