/*
 * Wraps three job calls of the shared API client: listing, applying and unapplying. Each returns a
 * Single that subscribes on a new thread and delivers its result or error on the Android main
 * thread, so subscribers can update views directly.
 */
package com.dalvinor.girlsfirstfinance.data.remote.job_request

import com.dalvinor.girlsfirstfinance.data.entities.ApplicationJob
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.remote.APIClient

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class JobServicesProxys {

    companion object {

        /**
         * Passes token, page and keyword as separate arguments, with keyword possibly null as the
         * request allows.
         */
        fun getJobs(getJobsRequest: JobRequest.GetJobsRequest): Single<List<Job>> {
            return APIClient.getClient()
                    .getJobs(getJobsRequest.accessToken,
                    getJobsRequest.page,
                    getJobsRequest.keyword)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        fun applyJob(applyJobRequest: JobRequest.ApplyUnapplyJobRequest): Single<ApplicationJob> {
            return APIClient.getClient().applyJob(applyJobRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        /**
         * Takes the same request type as applyJob; only the client method called differs.
         */
        fun unapplyJob(applyJobRequest: JobRequest.ApplyUnapplyJobRequest): Single<ApplicationJob> {
            return APIClient.getClient().unapplyJob(applyJobRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

    }

}
