/*
 * Logs the stored user out on the server and, on success, clears local user data and signals the
 * screen. The request carries the saved user's access and device tokens. The success handler
 * removes the user and Artemis records before posting to logoutLiveData, and failures go to
 * onErrorApi.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys

class ProfileViewModel : BaseViewModel() {
    /**
     * Only the arrival of a value matters; the posted empty string carries no data.
     */
    val logoutLiveData = MutableLiveData<Any>()
    fun logout() {
        val logoutDisposable = AuthServicesProxys.logout(
            AuthRequest.LogoutRequest(
                SharedPreferencesManager.getUser(contextRef?.get()!!)!!.accessToken,
                SharedPreferencesManager.getUser(contextRef?.get()!!)!!.deviceToken
            )
        )
            .subscribe(
                {
                    SharedPreferencesManager.removeUser(contextRef?.get()!!)
                    SharedPreferencesManager.removeUserArtemis(contextRef?.get()!!)
                    logoutLiveData.postValue("")
                }, {
                    onErrorApi(it)

                }
            )
        // Keeps the subscription in the inherited disposable field.
        disposable = logoutDisposable

    }
}
