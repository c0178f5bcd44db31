/*
 * Loads finance categories and adds budget items through APIClient using RxJava, and exposes the
 * results as LiveData for CategoryActivity. Each request subscribes on a new thread and delivers
 * on the main thread. Errors go to onErrorApi. Both methods assign the shared disposable field, so
 * a later call overwrites the reference to an earlier one.
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.finance.CategoryEntity
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.financial_request.FinancialRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CategoryViewModel : BaseViewModel() {

    val categoryLiveData = MutableLiveData<List<CategoryEntity>>()
    /**
     * Only serves as a completion signal; the empty string posted below carries no data.
     */
    val amountLiveData = MutableLiveData<Any>()

    fun getCategories() {
        disposable = APIClient.getClient().getFinancialCategory()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                categoryLiveData.postValue(it)
            }, {
                onErrorApi(it)
            })
    }

    fun addAmount(subcategoryId: Int, amount: Float) {
        // The request carries the stored user's access token, read with the context held in
        // contextRef.
        val request = FinancialRequest.AddBudgetRequest(SharedPreferencesManager.getUser(contextRef!!.get()!!)?.accessToken!!, subcategoryId, amount)
        disposable = APIClient.getClient().addBudgetItem(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(Consumer {
                amountLiveData.postValue("")
            }, {
                onErrorApi(it)
            })
    }
}
