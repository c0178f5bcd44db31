/*
 * Builds MeetUpViewModel with the application and ignores the requested class, so any class passed
 * in gets that view model.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private val application: Application
): ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T = MeetUpViewModel(application) as T

}
