/*
 * Loads the home screen by running three remote requests at once (daily doses, jobs, meet-ups) and
 * combining their results with a fixed list of services into one HomeData object. getHomeData
 * reads the saved user's access token, zips the three Single requests, maps jobs and meet-ups into
 * adapter items, and posts the result to homeLiveData for the UI to observe. The context held in
 * contextRef is used both to read the saved user and to resolve service strings, so it must be set
 * before getHomeData is called.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.JobsItem
import com.dalvinor.girlsfirstfinance.adapters.MeetUpItem
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.data.remote.daily_dose_request.DailyDoseServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpRequest
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpServicesProxys

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

import java.util.Arrays

/**
 * View model whose observers receive home data only through homeLiveData; failures go through
 * onErrorApi instead.
 */
class HomeViewModel : BaseViewModel() {
    /**
     * Gets a value only when all three requests and every mapping succeed, so observers never see
     * partial home data.
     */
    val homeLiveData = MutableLiveData<HomeData>()

    /**
     * Preconditions: contextRef must be set, its context still alive, and a user with a token
     * saved; otherwise a !! throws before any request is built.
     */
    fun getHomeData() {
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken

        val dailyDose = DailyDoseServicesProxys.getServiceDailyDose()
        // The jobs and meet-ups requests share the same access token and the same numeric and
        // string arguments.
        val job = JobServicesProxys.getJobs(JobRequest.GetJobsRequest(accessToken, 1, ""))
        val meetUps = MeetUpServicesProxys.getMeetUps(MeetUpRequest.Get(accessToken, 1, ""))

        // zip emits only after all three requests succeed. If any one fails, or a mapping below
        // throws, no home data is posted and the error goes to onErrorApi, which posts its message.
        disposable = Single.zip(dailyDose, job, meetUps,
                Function3 { dailyDose: List<DailyDose>, job: List<Job>, meetUp: List<MeetUp> ->
                    val data = HomeData()

                    // An empty response is replaced with a new empty list, so after combining,
                    // dailyDoseList is never null even when the server returns nothing.
                    if (dailyDose.isNotEmpty()) {
                        data.dailyDoseList = dailyDose
                    } else {
                        data.dailyDoseList = arrayListOf<DailyDose>()
                    }

                    if (job.isNotEmpty()) {
                        // Each job must have a name, a company with a name, and a date; if any is
                        // null, the !! throws, and the whole zip fails.
                        data.jobsList = job.map { job ->
                            JobsItem(jobFunction = job.name!!,
                                    companyName = job.company?.name!!,
                                    date = job.date!!,
                                    image = job.company?.logo,
                                    job = job)
                        }

                    } else {
                        data.jobsList = arrayListOf<JobsItem>()
                    }

                    if (meetUp.isNotEmpty()) {
                        // Each meet-up needs a name, description and date; its picture may be
                        // null.
                        data.meetUpList = meetUp.map { meet ->
                            MeetUpItem(meetUp = (meet),
                                    title = meet.name!!, description = meet.description!!,
                                    date = meet.date!!,
                                    image = meet.picture)
                        }

                    } else {
                        data.meetUpList = arrayListOf<MeetUpItem>()
                    }


                    // Services do not come from the network; they are rebuilt from resources on
                    // every call.
                    data.servicesList = getServices()


                    // postValue is used because this combiner runs before observeOn, so it may not
                    // be on the main thread.
                    homeLiveData.postValue(data)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Log.d("", "")
                }, {
                    onErrorApi(it)
                })
    }

    /**
     * Builds eight service items in fixed order, each from a title string, an icon drawable and a
     * description string, read from the current context. Arrays.asList gives a fixed-size list, so
     * callers cannot add or remove items.
     */
    private fun getServices(): List<ServiceItem> {
        return Arrays.asList(
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_talk_it_through), R.drawable.ic_service_talk_it_throught, contextRef!!.get()!!.getString(R.string.service_description_talk_it_through)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_sticky_situation), R.drawable.ic_service_sticky_situation, contextRef!!.get()!!.getString(R.string.service_description_sticky_situation)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_rock_your_resume), R.drawable.ic_service_rock_your_resume, contextRef!!.get()!!.getString(R.string.service_description_rock_your_resume)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_finance_your_future), R.drawable.ic_service_finance_your_future, contextRef!!.get()!!.getString(R.string.service_description_finance_your_future)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_empowered_earner), R.drawable.ic_service_empowered_earner, contextRef!!.get()!!.getString(R.string.service_description_empowered_earner)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_meet_your_mentor), R.drawable.ic_service_meet_your_mentor, contextRef!!.get()!!.getString(R.string.service_description_meet_your_mentor)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_artemis), R.drawable.ic_service_artemis, contextRef!!.get()!!.getString(R.string.service_description_artemis)),
                ServiceItem(contextRef!!.get()!!.getString(R.string.service_meet_up), R.drawable.ic_service_meet_up, contextRef!!.get()!!.getString(R.string.service_description_meet_up))
        )
    }

    /**
     * Holder for the combined home data; every field starts null, and getHomeData sets all four
     * before posting.
     */
    class HomeData {

        var dailyDoseList: List<DailyDose>? = null
        var jobsList: List<JobsItem>? = null
        var servicesList: List<ServiceItem>? = null
        var meetUpList: List<MeetUpItem>? = null

    }

}
