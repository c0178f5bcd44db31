/*
 * Loads the daily dose list from DailyDoseServicesProxys on the io scheduler and handles the
 * result on the main thread. Successes are posted to dailyDoseLiveData, and errors go to
 * onErrorApi.
 */
package com.dalvinor.girlsfirstfinance.ui.dailyTonic

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.remote.daily_dose_request.DailyDoseServicesProxys

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DailyViewModel: BaseViewModel() {

    val dailyDoseLiveData = MutableLiveData<List<DailyDose>>()

    fun getDailyDose() {
        // Each call replaces the reference held in disposable with the new subscription.
        disposable = DailyDoseServicesProxys.getServiceDailyDose()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    dailyDoseLiveData.postValue(it)
                },
                ::onErrorApi)
    }
}
