/*
 * Sends apply and withdraw requests for a job and publishes successful responses through two
 * LiveData fields that the detail screen observes. Both methods take the stored user's access
 * token through the context held in contextRef, so init must have set that context before either
 * call. Failures go to onErrorApi.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs.jobOpportunity

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobServicesProxys

import io.reactivex.functions.Consumer

class JobOpportunityViewModel : BaseViewModel() {
    val applyLiveData = MutableLiveData<Any>()
    val unapplyLiveData = MutableLiveData<Any>()


    fun applyJob(jobId : Int) {
        // Each !! throws if the context reference is cleared or no user is stored.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val token = user.accessToken

        val request = JobRequest.ApplyUnapplyJobRequest(token,jobId)
        val apiRequest = JobServicesProxys.applyJob(request)
        // postValue lets the response be delivered from whatever thread the request completes on;
        // the subscription is stored in disposable, overwriting any earlier one.
        disposable = (
                apiRequest.subscribe(
                        Consumer { applyLiveData.postValue(it) },
                        Consumer { onErrorApi(it) }
                )
        )
    }

    fun unapplyJob(jobId : Int) {
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val token = user.accessToken

        val request = JobRequest.ApplyUnapplyJobRequest(token,jobId)
        val apiRequest = JobServicesProxys.unapplyJob(request)
        disposable = (
                apiRequest.subscribe(
                        Consumer { unapplyLiveData.postValue(it) },
                        Consumer { onErrorApi(it) }
                )
        )
    }
}
