/*
 * Loads a page of meet-ups for the list screen and publishes each stage through LiveData as an
 * immutable MeetUpState. Every change copies the current state, so observers always get one whole
 * snapshot. A call first marks loading, then the remote result replaces it with either an error
 * message or a success pair tagged GET_MEETUPS_SUCCESS. A new call cancels any pending one, and
 * onCleared cancels the rest.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpRequest
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext
import io.reactivex.disposables.CompositeDisposable

class MeetUpViewModel(application: Application): AndroidViewModel(application) {

    private val viewState = MutableLiveData<MeetUpState>()
    private val compositeDisposable = CompositeDisposable()

    private lateinit var accessToken: String

    val stateView: LiveData<MeetUpState> get() = viewState

    /**
     * The !! holds because init sets the value before any other method can run.
     */
    private fun currentViewState(): MeetUpState = this.viewState.value!!

    init {
        viewState.value = MeetUpState()
        // accessToken is set only when a stored user exists, so getMeetUps needs a signed-in user.
        if (SharedPreferencesManager.getUser(getApplication()) != null){
            accessToken = SharedPreferencesManager.getUser(getContext())!!.accessToken
        }
    }

    fun getMeetUps(page: Int, keyword: String? = null) {
        this.viewState.value = this.currentViewState().copy(request = null , loading = true, error = null)
        // A request still pending is dropped, so an older search can't answer after this one.
        this.compositeDisposable.clear()

        val disposable = MeetUpServicesProxys.getMeetUps(MeetUpRequest.Get(accessToken, page, keyword))
            .subscribe({ res, error ->
                error?.let { throwable ->
                    this.viewState.value = this.currentViewState().copy(loading = false, request = null, error = throwable.message)
                } ?: run {
                    // A null error counts as success whatever res holds, and res is passed on as
                    // the pair's second half.
                    this.viewState.value = this.currentViewState().copy(loading = false, request = Pair(GET_MEETUPS_SUCCESS, res), error = null)
                }
            })

        this.compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    companion object {
        const val GET_MEETUPS_SUCCESS = 147
    }
}
