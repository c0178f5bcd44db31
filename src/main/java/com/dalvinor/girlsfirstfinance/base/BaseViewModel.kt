/*
 * A base ViewModel that holds a weak reference to the Context passed to init, a single Disposable
 * that is disposed in onCleared, and a LiveData through which messages are posted to the view.
 */
package com.dalvinor.girlsfirstfinance.base

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalvinor.girlsfirstfinance.data.remote.ApiError
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * Classe base de ViewModel que possui o contexto e a comunicação
 * para Views bem como ao próprio ViewModel.
 */
open class BaseViewModel : ViewModel() {

    var contextRef : WeakReference<Context>? = null
        protected set
    var disposable : Disposable? = null
    val showMessageLiveData = MutableLiveData<String>()

    fun onError(throwable: Throwable) {
        throwable.printStackTrace()
        showMessageLiveData.postValue("")
    }

    fun onErrorApi(throwable: Throwable) {
        // Requires init to have run and the context to still be alive, otherwise the non-null
        // assertions throw; ApiError turns the throwable into the posted text.
        showMessage(ApiError().getError(throwable, contextRef!!.get()!!))
    }

    open fun init(context: Context){
        this.contextRef = WeakReference(context)
    }

    fun showMessage(message: String?) {
        // postValue lets this be called from background threads, and the view receives the value
        // on the main thread.
        showMessageLiveData.postValue(message)
    }

    override fun onCleared() {
        disposable?.dispose()
        contextRef = null
        super.onCleared()
    }
}
