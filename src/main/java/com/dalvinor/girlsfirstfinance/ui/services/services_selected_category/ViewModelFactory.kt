/*
 * Returns a ServicesViewModel holding the given Application for any requested class; the unchecked
 * cast matches only when ServicesViewModel is asked for.
 */
package com.dalvinor.girlsfirstfinance.ui.services.services_selected_category

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ServicesViewModel(application) as T
    }
}
