/*
 * Makes three sticky-situation API calls for the stored user: saving a config of type and
 * destinations, fetching that config, and registering a location. Each result is published on its
 * own LiveData. Every method reads the access token from the stored user through contextRef and
 * builds the request on APIClient's client. The request runs on a new thread and its callbacks
 * arrive on the main thread. Errors go to onErrorApi, and only the fetch also posts null on
 * failure. Each call assigns its subscription to the shared disposable field, so a later call
 * replaces the earlier reference.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import android.location.Location
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.sticky_situation_request.StickySituationRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StickySituationViewModel :
    BaseViewModel() {

    val stickySituationConfigLiveData = MutableLiveData<Any>()
    val stickySituationLiveData =
        MutableLiveData<StickySituationRequest.StickySituationResponse>()
    val registerStickySituationLiveData = MutableLiveData<Any>()

    fun setStickySituation(
        type: String, destinationID: List<String>
    ) {
        // Throws if contextRef, its referent or the stored user is null, so a context must be set
        // and a user saved before calling.
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val stickySituation =
            StickySituationRequest.StickySituationConfig(
                accessToken, type, destinations = destinationID
            )
        // subscribeOn chooses the thread the request runs on and observeOn the thread results
        // arrive on, whatever their order in the chain.
        val observable =
            APIClient.getClient().setStickySituationConfig(stickySituation).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.newThread())
        disposable = (observable.subscribe(
            { response ->
                stickySituationConfigLiveData.postValue(response)
            }) { onErrorApi(it) })
    }

    fun getStickySituation() {
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val observable =
            APIClient.getClient().getStickySituationConfig(accessToken).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.newThread()
            )
        // The error branch also posts null, so observers of stickySituationLiveData must handle a
        // null response.
        disposable = (observable.subscribe(
            { sticky ->
                stickySituationLiveData.postValue(sticky)
            }) { onErrorApi(it); stickySituationLiveData.postValue(null) })
    }

    fun registerStickySituation(location: Location) {
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        // Latitude and longitude are passed straight from the Location, without rounding.
        val stickySituation = StickySituationRequest.CreateStickySituation(
            accessToken, location.latitude, location.longitude
        )
        val observable =
            APIClient.getClient().registerStickySituation(stickySituation).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.newThread())
        disposable = (observable.subscribe(
            { sticky ->
                registerStickySituationLiveData.postValue(sticky)
            }) { onErrorApi(it) })
    }
}
