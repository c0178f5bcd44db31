/*
 * Builds MeetUpDetailViewModel with the application and ignores the requested class, so any class
 * passed in gets this view model.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(
    private val application: Application
): ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T = MeetUpDetailViewModel(application) as T

}
