/*
 * Returns a CvViewModel built with the application whatever class is asked for, with an unchecked
 * cast to T.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CvViewModel(application) as T
    }
}
