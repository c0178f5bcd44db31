/*
 * Builds a JobsViewModel from the Application whatever class is asked for, and casts it to the
 * requested type unchecked.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return (JobsViewModel(application) as T)
    }
}
