/*
 * Sends attend and unattend calls for one meet-up and publishes each outcome as a
 * MeetUpDetailState. Each call first marks loading and clears the old request and error. The
 * remote callback then goes to onError or onSuccess, and each of these writes one whole new state.
 * Pending calls are not cancelled before a new one starts, so after two quick taps both calls run
 * and whichever finishes last sets the state.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpRequest
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext
import io.reactivex.disposables.CompositeDisposable

class MeetUpDetailViewModel(application: Application): AndroidViewModel(application) {

    private val viewState = MutableLiveData<MeetUpDetailState>()
    private val compositeDisposable = CompositeDisposable()

    private lateinit var accessToken: String

    val stateView: LiveData<MeetUpDetailState> get() = viewState

    /**
     * Never null, because init sets the state before any other method runs.
     */
    private fun currentViewState(): MeetUpDetailState = this.viewState.value!!

    init {
        viewState.value = MeetUpDetailState()
        // accessToken is set only when a stored user exists, and both request methods read it.
        if (SharedPreferencesManager.getUser(getContext()) != null){
            accessToken = SharedPreferencesManager.getUser(getContext())!!.accessToken
        }
    }

    fun attendMeetUp(meetUpId: Int){
        this.viewState.value = this.currentViewState().copy(request = null, loading = true, error = null)

        // A null error means success whatever res holds, and the reply body is not passed on.
        val disposable = MeetUpServicesProxys.attendMeetUp(MeetUpRequest.AttendUnattend(accessToken, meetUpId))
            .subscribe({res, error ->
                error?.let { throwable ->
                    onError(throwable)
                } ?: run {
                    onSuccess(Pair(ATTEND_MU_SUCCESS, null))
                }
            })

        compositeDisposable.add(disposable)
    }

    fun unattendMeetUp(meetUpId: Int){
        this.viewState.value = this.currentViewState().copy(request = null, loading = true, error = null)

        val disposable = MeetUpServicesProxys.unattendMeetUp(MeetUpRequest.AttendUnattend(accessToken, meetUpId))
            .subscribe({res, error ->
                error?.let { throwable ->
                    onError(throwable)
                } ?: run {
                    onSuccess(Pair(UNATTEND_MU_SUCCESS, null))
                }
            })

        compositeDisposable.add(disposable)
    }

    private fun onError(throwable: Throwable){
        // Clears the request so an old success code doesn't flip the activity's button again.
        viewState.value = currentViewState().copy(loading = false, request = null, error = throwable.message)
    }

    private fun onSuccess(request: Pair<Int, Any?>?){
        viewState.value = currentViewState().copy(loading = false, request= request, error = null)
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }

    companion object {
        /**
         * The activity matches these codes to decide which way to flip the button.
         */
        const val ATTEND_MU_SUCCESS = 14
        const val UNATTEND_MU_SUCCESS = 15
    }

}
