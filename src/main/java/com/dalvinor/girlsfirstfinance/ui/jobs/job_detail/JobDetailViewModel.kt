package com.dalvinor.girlsfirstfinance.ui.jobs.job_detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.ApplicationJob
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer

/**
 * This class where the api request handle is based
 * @property viewState MutableLiveData<JobDetailState>:
 *          MutableLiveData observable data for
 *          make changes to the jobDetailActivity
 * @property accessToken String
 *          Access token of the user log in
 */
class JobDetailViewModel(application: Application): AndroidViewModel(application) {
    private val viewState: MutableLiveData<JobDetailState> = MutableLiveData()
    private val compositeDisposable = CompositeDisposable()
    private val accessToken: String
    /**
     * When JobDetailViewModel get create, set a default value on viewState and get access token from shared preferences
     */
    init {
        // Must be set first, because currentViewState relies on a non-null value.
        viewState.value = JobDetailState()
        // A stored user is required. If none is stored, the !! throws while the view model is
        // built.
        accessToken = SharedPreferencesManager.getUser(getContext())!!.accessToken
    }
    /**
     * The stateView is used by the activity components
     */
    val stateView: LiveData<JobDetailState>
        get() = viewState

    // actual view state value
    /**
     * The currentViewState is the actual state value
     */
    private fun currentViewState(): JobDetailState = viewState.value!!

    /**
     * applyJob method get called when user click on the apply button
     * @param jobId Id of the job to be applied
     */
    fun applyJob(jobId: Int) {
        // Clearing request and error first stops the activity from replaying the previous success
        // or error when this loading state arrives.
        viewState.value = currentViewState()
            .copy(loading = true, request = null, error = null)
        // Kept so onCleared can dispose the request and its callback no longer touches the state.
        compositeDisposable.add(JobServicesProxys
            .applyJob(JobRequest.ApplyUnapplyJobRequest(accessToken, jobId))
            .subscribe(BiConsumer<ApplicationJob?, Throwable?> { applicationJob, throwable -> // using BiConsumer to handle the result from request
                // Is is the request success
                if (throwable == null) {
                    // The whole ApplicationJob rides along as the second value, but the activity
                    // reads only the code.
                    this
                        .onSuccess(Pair(APPLIED_JOB_SUCCESS, applicationJob))
                }
                // the request fails
                else this.onError(throwable)
            })
        )
    }

    /**
     * unapplyJob method get called when user click on the unapply button
     * @param jobId Id of the job to be unapplied
     */
    fun unapplyJob(jobId: Int) {
        viewState.value = currentViewState()
            .copy(loading = true, request = null, error = null)
        compositeDisposable.add(JobServicesProxys
            .unapplyJob(JobRequest.ApplyUnapplyJobRequest(accessToken, jobId))
            .subscribe(BiConsumer<ApplicationJob?, Throwable?> { _, throwable ->// using BiConsumer to handle the result from request
                // Is is the request success
                if (throwable == null) {
                    // Unapply yields no data, so the second value is null.
                    this
                        .onSuccess(Pair(UNAPPLIED_JOB_SUCCESS, null))
                }
                // the request fails
                else this.onError(throwable)
            })
        )
    }

    /**
     * Method that is called after an api request response is with code 200 and return data
     * @param result Pair with first int with the result of this action and seconds, any type of result
     *          This result depends of what function is calling this action
     *          applyJob -> This param has the applied job
     *          unapplyJob -> Is null because this action dont return data
     */
    private fun onSuccess(result: Pair<Int, Any?>) {
        // The request stays in the state until the next apply or unapply resets it.
        viewState.value = currentViewState()
            .copy(loading = false, request = result, error = null)
    }

    /**
     * Method that is called after an api request response has error
     * @param error Throwable this is the error that produce the api call
     */
    private fun onError(error: Throwable) {
        // If the throwable has no message, error stays null and the activity shows nothing.
        viewState.value = currentViewState()
            .copy(loading = false, request = null, error = error.message)
    }

    /**
     * When the jobDetailViewModel is destroyed, clear the api request
     */
    override fun onCleared() {

        // clear() disposes pending requests while leaving the container usable.
        compositeDisposable.clear()
        super.onCleared()
    }

    companion object {
        /**
         * These are only compared with each other, so their values just need to differ.
         */
        const val APPLIED_JOB_SUCCESS = 12
        const val UNAPPLIED_JOB_SUCCESS = 13
    }
}
