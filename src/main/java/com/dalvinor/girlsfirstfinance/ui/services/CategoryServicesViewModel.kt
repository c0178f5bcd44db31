/*
 * Holds the category screen's state in LiveData and fetches categories through
 * ServiceServicesProxys. Each request first publishes a loading state with categories and error
 * cleared, then disposes any previous subscription. Its result then replaces the state with either
 * the category list or the error message. The init block seeds a default state, so the non-null
 * assertion in currentViewState holds from construction on.
 */
package com.dalvinor.girlsfirstfinance.ui.services

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory
import com.dalvinor.girlsfirstfinance.data.remote.service_request.ServiceServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.service_request.ServicesRequest
import com.dalvinor.girlsfirstfinance.utils.checkAndDispose

import io.reactivex.disposables.Disposable

class CategoryServicesViewModel (application: Application) : AndroidViewModel(application) {
    private var disposable: Disposable? = null
    private val viewState = MutableLiveData<CategoryServicesState>()

    init {
        viewState.value = CategoryServicesState()
    }

    val stateView : LiveData<CategoryServicesState>
        get() = viewState

    private fun currentViewState()
            = viewState.value!!

    fun getCategoryServices(page: Int = 1, keyword : String? = null){
        viewState.value = currentViewState().copy(loading = true, serviceCategories = null, error = null)
        // Disposing the earlier request keeps a slower older page or keyword from overwriting
        // newer results.
        disposable?.checkAndDispose()
        disposable = ServiceServicesProxys.getServiceCategories(ServicesRequest.GetServiceCategories(page, keyword)).subscribe { list, throwable ->
            if(throwable == null){
                // Copies the response into a mutable list, because the state field is typed as
                // MutableList.
                onSuccess(list.toMutableList())
            } else{
                onError(throwable)
            }
        }
    }

    private fun onSuccess(serviceCategories: MutableList<ServiceCategory>) {
        viewState.value = currentViewState().copy(loading = false, serviceCategories = serviceCategories, error = null)
    }

    private fun onError(throwable: Throwable) {
        viewState.value = currentViewState().copy(loading = false, serviceCategories = null, error = throwable.message)
    }

    /**
     *
     * Clear variable that we want not to have memory leak
     */
    override fun onCleared() {
        // Stops any pending request so its callback cannot publish state after the view model is
        // cleared.
        disposable?.dispose()
        super.onCleared()
    }
}
