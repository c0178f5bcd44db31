/*
 * Holds the context weakly and sends user messages to observers through LiveData. Subclasses call
 * init before they use contextRef.
 */
package com.example.library.takePicture

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

open class BaseViewModel : ViewModel() {

    /**
     * Weak, so get() can return null once the context is gone.
     */
    protected var contextRef: WeakReference<Context>? = null
    val showMessageLiveData = MutableLiveData<String>()

    fun showMessage(message: String?){
        // postValue works from any thread. If several posts arrive quickly, observers may see only
        // the last one.
        showMessageLiveData.postValue(message)
    }

    open fun init(context: Context) {
        this.contextRef = WeakReference(context)

    }
}
