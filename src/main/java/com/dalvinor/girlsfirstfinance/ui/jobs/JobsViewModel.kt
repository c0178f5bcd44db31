/*
 * Runs job-list requests for JobsFragment and publishes their progress as a single JobsState in
 * LiveData. Each getJobs call first emits a loading state with jobs cleared. When the Rx request
 * finishes, it replaces that state with the jobs or a fixed error message. Subscriptions are held
 * in a CompositeDisposable, which is cleared together with the view model.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobServicesProxys
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.JobsState

import io.reactivex.disposables.CompositeDisposable

class JobsViewModel(application: Application) : AndroidViewModel(application) {

    private val viewState = MutableLiveData<JobsState>()
    private val compositeDisposable: CompositeDisposable
    private val context: Context
    /**
     * Assigned only when a stored user exists at creation. getJobs reads it, so requests need a
     * signed-in user.
     */
    private lateinit var accessToken: String

    init {
        // An initial state lets currentViewState and observers rely on a non-null value.
        viewState.value = JobsState()
        compositeDisposable = CompositeDisposable()
        if (SharedPreferencesManager.getUser(getApplication()) != null) accessToken =
            SharedPreferencesManager.getUser((getApplication()))!!.accessToken
        context = getApplication()
    }

    val stateView: LiveData<JobsState>
        get() = viewState

    private fun currentViewState(): JobsState {
        return viewState.value!!
    }

    private fun onSuccessJobs(jobs: List<Job>) {
        viewState.value = currentViewState().copy(loading = false, jobs = jobs, error = null)
    }

    private fun onErrorJobs(error: Throwable) {
        // Every failure gives the same message; the Throwable's details are not passed on.
        viewState.value = currentViewState().copy(loading = false, jobs = null, error = "Unknown error")
    }

    fun getJobs(page: Int, keyword: String? = null) {
        viewState.value = currentViewState().copy(loading = true, jobs = null, error = null)
        val apiRequest =
            JobServicesProxys.getJobs(JobRequest.GetJobsRequest(accessToken, page, keyword))
        compositeDisposable.add(
            apiRequest.subscribe(
                { jobs ->
                    onSuccessJobs(jobs)
                }
            ) { error ->
                onErrorJobs(
                    error
                )
            }
        )
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()

    }

}
