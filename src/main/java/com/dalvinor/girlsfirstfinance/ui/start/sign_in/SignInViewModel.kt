/*
 * Signs a user in, either with email and password or with a Facebook token and id, and publishes
 * loading, user and error through one LiveData state. Each login call first marks the state as
 * loading, then subscribes to a signal from AuthServicesProxys. On success the user is saved with
 * SharedPreferencesManager before the state is published. On failure ApiError turns the throwable
 * into an error value. Every subscription goes into one CompositeDisposable, which is cleared when
 * the ViewModel is cleared.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.ApiError
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer

class SignInViewModel(app: Application) : AndroidViewModel(app){

    private val viewState = MutableLiveData<SignInState>()
    private val compositeDisposable: CompositeDisposable

    init {
        // Seeds a first state so the non-null assertion in currentViewState holds before any login
        // runs.
        viewState.value = SignInState(false, null,null)
        compositeDisposable = CompositeDisposable()
    }

    val stateView: LiveData<SignInState>
        get() = viewState

    /**
     * Every update copies from this value, so any field not named in a copy keeps its previous
     * value.
     */
    private val currentViewState: SignInState
        get() = viewState.value!!

    fun login(email: String, password: String) {
        // Clears the earlier user and error so observers see only the loading state while the
        // request runs.
        viewState.value = currentViewState.copy(loading = true, user = null, error = null)
        val loginRequest = AuthRequest.LoginRequest(email, password)
        val loginSignal = AuthServicesProxys.login(loginRequest)
        // Keeping the disposable lets onCleared cancel a request that is still running.
        compositeDisposable.add(loginSignal.subscribe(
            this::onSuccessLogin
        ) { errorThrowable -> this.onErrorLogin(errorThrowable) }
        )
    }

    fun loginWithFacebook(fbToken: String, fbId: String) {
        viewState.value = currentViewState.copy(loading = true, user = null, error = null)
        val loginRequest = AuthRequest.RegisterFbRequest(fbToken, fbId)
        val loginSignal = AuthServicesProxys.loginWithFacebook(loginRequest)
        // In this single-callback form the callback gets either a user or an error; a null error
        // means success.
        compositeDisposable.add(loginSignal.subscribe(
            BiConsumer<User, Throwable> { user, error ->
                if (error == null) {
                    onSuccessLogin(user)
                } else {
                    onErrorLogin(error)
                }
            })
        )
    }

    private fun onSuccessLogin(user: User) {
        // The user is stored before the state is published, so an observer that reacts to the user
        // finds it already saved.
        SharedPreferencesManager.setUser(this.getContext(), user)

        viewState.setValue(currentViewState.copy(loading = false, user = user, error = null))
    }

    private fun onErrorLogin(errorThrowable: Throwable) {
        val error = ApiError().getError(errorThrowable, this.getContext())
        // The user is not passed to copy, so it keeps its current value, which login set to null.
        viewState.setValue(currentViewState.copy(loading = false, error = error))
    }
    override fun onCleared() {
        // Disposing the subscriptions stops late callbacks from writing state after the ViewModel
        // is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
