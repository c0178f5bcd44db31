/*
 * Builds an EditProfileViewModel from the held Application for every request, returning it through
 * an unchecked cast to the requested class.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EditProfileViewModel(application) as T
    }
}
