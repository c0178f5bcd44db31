/*
 * Holds the monthly budget screen's state in LiveData and drives it through budget service calls.
 * Each request first publishes a loading state with results cleared, and its callback then
 * replaces that with a result state or an error state carrying the same type tag, so observers can
 * tell which operation finished. The access token is read once at construction, and every
 * subscription goes into one CompositeDisposable that is disposed when the model is cleared.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.BudgetChange
import com.dalvinor.girlsfirstfinance.data.remote.budget_request.BudgetRequest
import com.dalvinor.girlsfirstfinance.data.remote.budget_request.BudgetServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext

import io.reactivex.disposables.CompositeDisposable

class MonthlyBudgetViewModel(application: Application) : AndroidViewModel(application) {

    private val viewState = MutableLiveData<MonthlyBudgetState>()

    private val compositeDisposable = CompositeDisposable()
    private val accessToken: String

    init {
        viewState.value = MonthlyBudgetState()
        // The stored user is force-unwrapped, so construction throws if none is saved, and the
        // token stays fixed for the model's life.
        accessToken = SharedPreferencesManager.getUser(getContext())!!.accessToken
    }

    val stateView: LiveData<MonthlyBudgetState>
        get() = viewState

    /**
     * Never null, because init sets a value before anything reads it, and every update is a copy
     * of it.
     */
    private val currentViewState: MonthlyBudgetState
        get() = viewState.value!!

    /**
     * The page number goes to the request as given, and the state is tagged NEXT_PAGE both before
     * and after the call.
     */
    private fun getMonthlyBudgets(page: Int) {
        viewState.value = currentViewState.copy(
                loading = true,
                type = NEXT_PAGE,
                budgetChangeList = null,
                budgetChange = null,
                error = null)
        compositeDisposable.add(
                BudgetServicesProxys.getBudgetChanges(BudgetRequest.Get(accessToken, page))
                        .subscribe { budgetChangeList, error ->
                            if (error == null)
                                onSuccess(budgetChangeList, null, NEXT_PAGE)
                            else
                                onError(error, NEXT_PAGE)
                        }
        )
    }

    private fun postEditMonthlyBudget(id: Int?, amount: Int, reason: String, date: String) {
        // A null id means a new entry: null tags the state ADD_NEW_BUDGET, while id 12 tags it
        // EDIT_BUDGET, and that tag carries into the result or error state.
        val type = if (id == null) ADD_NEW_BUDGET else EDIT_BUDGET
        viewState.value = currentViewState.copy(
                loading = true,
                type = type,
                budgetChangeList = null,
                budgetChange = null,
                error = null)
        compositeDisposable.add(
                BudgetServicesProxys.postEditBudgetChange(BudgetRequest.PostEdit(accessToken, amount, reason, date, id))
                        .subscribe { budgetChange, error ->
                            if (error == null)
                                onSuccess(null, budgetChange, type)
                            else
                                onError(error, type)
                        }
        )
    }

    /**
     * Only the result passed in is set and the other stays null, so a list fetch leaves
     * budgetChange null and a single edit leaves the list null.
     */
    private fun onSuccess(budgetChangeList: List<BudgetChange>? = null, budgetChange: BudgetChange? = null, type: String) {
        viewState.value =
                currentViewState.copy(
                        loading = false,
                        type = type,
                        budgetChangeList = budgetChangeList,
                        budgetChange = budgetChange,
                        error = null)
    }

    /**
     * Only the throwable's message is kept, and it can be null for throwables created without one.
     */
    private fun onError(throwable: Throwable, type: String) {
        viewState.value = currentViewState.copy(
                loading = false,
                type = type,
                budgetChangeList = null,
                budgetChange = null,
                error = throwable.message)
    }

    override fun onCleared() {
        // Disposing cancels pending subscriptions, so no callback writes state after the model is
        // cleared.
        compositeDisposable.dispose()
        super.onCleared()
    }

    companion object {
        const val NEXT_PAGE = "toNextPage"
        const val NEW_PAGE = "toNewPage.changeMonth"
        const val ADD_NEW_BUDGET = "toNewBudget"
        const val EDIT_BUDGET = "toEditBudget"
    }
}
