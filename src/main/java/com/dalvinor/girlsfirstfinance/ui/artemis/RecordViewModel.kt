/*
 * Supplies record lists through two LiveData fields: getRecords fills searchRecordLiveData and
 * getMyRecords fills myRecordLiveData, each by building a list in memory and posting it after one
 * second. Both dereference contextRef and its referent with !!, so the context must be set and
 * still alive before either is called.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import io.reactivex.disposables.CompositeDisposable

class RecordViewModel : BaseViewModel() {
    val searchRecordLiveData = MutableLiveData<List<RecordArtemisEntity>>()
    private val compositeDisposable = CompositeDisposable()
    val myRecordLiveData = MutableLiveData<List<RecordArtemisEntity>>()

    fun getRecords(name: String, surname: String) {
        val context = contextRef!!.get()!!
        val user = SharedPreferencesManager.getUser(context)
        val accessToken = user?.accessToken

        // Placeholder records, posted after a one second delay
        val data = ArrayList<RecordArtemisEntity>()
        // The range is inclusive, so six records are built, each with a datetime ending in one
        // digit from 0 to 5.
        for (i in 0..5) {
            val record = RecordArtemisEntity()
            record.datetime = "2019-07-1$i"
            data.add(record)
        }

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. postValue then hands the list to observers on the main thread.
        Handler().postDelayed({
            searchRecordLiveData.postValue(data)
        }, 1000)
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    fun getMyRecords() {
        val context = contextRef!!.get()!!
        val user = SharedPreferencesManager.getUser(context)
        val accessToken = user?.accessToken

        val data = ArrayList<RecordArtemisEntity>()
        // 0..10 is inclusive, giving eleven records dated July 10 to 20.
        for (i in 0..10) {
            val record = RecordArtemisEntity()
            record.name = "Jordan Sample"
            record.datetime = "2019-07-${10 + i}"
            data.add(record)
        }

        Handler().postDelayed({
            myRecordLiveData.postValue(data)
        }, 1000)
    }
}
