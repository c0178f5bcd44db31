/*
 * Builds a ProfileViewModel bound to the given Application for any requested class, ignoring
 * modelClass and casting the result unchecked to T.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.profile

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val mApplication: Application)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ProfileViewModel(mApplication) as T
    }
}
