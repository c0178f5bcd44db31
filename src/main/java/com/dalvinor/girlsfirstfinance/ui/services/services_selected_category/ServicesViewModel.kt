/*
 * Holds the service list screen's state in LiveData and fetches one page of services at a time.
 * Each request first publishes a loading state with no services, then replaces it with either the
 * received list or an error message. A new request disposes the previous subscription so an older
 * response cannot overwrite the newer one, and clearing the ViewModel disposes the last one.
 */
package com.dalvinor.girlsfirstfinance.ui.services.services_selected_category

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.entities.Service
import com.dalvinor.girlsfirstfinance.data.remote.service_request.ServiceServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.service_request.ServicesRequest
import com.dalvinor.girlsfirstfinance.utils.checkAndDispose

import io.reactivex.disposables.Disposable

class ServicesViewModel(application: Application) : AndroidViewModel(application) {

    private val viewState = MutableLiveData<ServicesState>()
    val stateView: LiveData<ServicesState>
        get() = viewState

    private fun currentViewState(): ServicesState {
        // Never null, because init sets an initial state before any call can read it.
        return viewState.value!!
    }

    private var disposable: Disposable? = null

    init {
        viewState.value = ServicesState()
    }

    fun getServices(page: Int, categoryId: Int, keyword: String? = null) {
        // Clearing services here keeps the activity from re-rendering the old list while loading.
        viewState.value = currentViewState().copy(loading = true, services = null, error = null)

        disposable?.let {
            it.checkAndDispose()
        }

        disposable = ServiceServicesProxys
            .getServices(ServicesRequest.GetServices(page, categoryId, keyword))
            .subscribe { services, error ->
                if (error == null) {
                    onSuccess(services)
                } else {
                    onError(error)
                }
            }
    }

    private fun onSuccess(services: List<Service>) {
        viewState.value = currentViewState().copy(loading = false, services = services, error = null)
    }

    private fun onError(throwable: Throwable) {
        // A throwable with no message still sets an error, so the screen shows its message.
        viewState.value = currentViewState().copy(loading = false, services = null, error = throwable.message ?: throwable.toString())
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
