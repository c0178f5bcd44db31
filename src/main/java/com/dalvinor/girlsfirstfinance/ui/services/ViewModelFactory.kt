/*
 * Builds a CategoryServicesViewModel with the stored application for whatever class is requested,
 * ignoring modelClass.
 */
package com.dalvinor.girlsfirstfinance.ui.services

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CategoryServicesViewModel(application) as T
    }
}
