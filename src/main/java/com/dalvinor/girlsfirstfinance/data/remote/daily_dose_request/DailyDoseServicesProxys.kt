/*
 * Fetches the daily dose list from the shared API client with no input. It subscribes on a new
 * thread and delivers on the Android main thread, so callbacks may touch views.
 */
package com.dalvinor.girlsfirstfinance.data.remote.daily_dose_request

import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.remote.APIClient

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DailyDoseServicesProxys {

    companion object {

        fun getServiceDailyDose(): Single<List<DailyDose>> {
            return APIClient.getClient().getServiceDailyDose()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

    }

}
