/*
 * ProfileViewModel keeps one ProfileState in LiveData and runs the logout request. logout marks
 * the state as loading, subscribes to AuthServicesProxys.logout, and keeps the subscription in a
 * CompositeDisposable that onCleared clears. On success the stored user data is removed and
 * logout=true is emitted. On failure the error message is emitted with loading off. Every update
 * copies the current state, which init seeds.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.profile

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.DetailResponse
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext

import io.reactivex.disposables.CompositeDisposable

class ProfileViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Log tag, the class's simple name in upper case.
     */
    private var TAG = ProfileViewModel::class.java.simpleName.toUpperCase()
    private val viewState = MutableLiveData<ProfileState>()
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    val stateView: LiveData<ProfileState>
        get() = viewState

    /**
     * Relies on init having set a value, so every copy starts from a real state.
     */
    private val currentViewState: ProfileState
        get() = viewState.value!!

    init {
        viewState.value = ProfileState()
    }

    fun logout(accessToken: String, deviceToken: String? = null) {
        // Resets logout and error so that a retry starts from a clean state while the spinner
        // shows.
        viewState.value = currentViewState.copy(loading = true, logout = false, error = null)
        val disposable = AuthServicesProxys
            .logout(AuthRequest.LogoutRequest(accessToken, deviceToken))
            .subscribe(this::onSuccessLogout, this::onErrorLogout)
        compositeDisposable.add(disposable)
    }

    private fun onSuccessLogout(detailResponse: DetailResponse) {
        // The stored accounts are removed before logout=true is emitted, so sign-in and any later
        // getUser find no user.
        SharedPreferencesManager.removeUser(getContext())
        SharedPreferencesManager.removeUserArtemis(getContext())
        Log.d(TAG, detailResponse.detail)
        viewState.value = currentViewState.copy(loading = false, logout = true, error = null)
    }

    private fun onErrorLogout(error: Throwable) {
        Log.d(TAG, error.message.toString())
        // If the throwable has no message, error stays null, and update then shows no message and
        // only hides the spinner.
        viewState.value = currentViewState.copy(loading = false, logout = false, error = error.message)
    }

    override fun onCleared() {
        // Disposes a pending logout so its callbacks do not run after the view model is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
