/*
 * Builds a JobDetailViewModel from the stored application for every request, whatever class is
 * asked for.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs.job_detail

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application): ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast is unchecked, so callers must request JobDetailViewModel::class.java.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T = JobDetailViewModel(application) as T
}
