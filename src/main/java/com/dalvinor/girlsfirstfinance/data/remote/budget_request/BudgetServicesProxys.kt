/*
 * Wraps two budget calls of the shared API client. Each returns a Single whose subscription is
 * made on a new thread and whose result or error reaches observers on the Android main thread, so
 * callbacks may touch views.
 */
package com.dalvinor.girlsfirstfinance.data.remote.budget_request

import com.dalvinor.girlsfirstfinance.data.entities.BudgetChange
import com.dalvinor.girlsfirstfinance.data.remote.APIClient

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BudgetServicesProxys {

    companion object {

        /**
         * Unpacks the token and page from the request, so Get's serialized names play no part in
         * this call.
         */
        fun getBudgetChanges(request: BudgetRequest.Get): Single<List<BudgetChange>> {
            return APIClient.getClient().getBudgetChanges(request.accessToken, request.page)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        /**
         * Sends the whole PostEdit object to the client, including id when it is set.
         */
        fun postEditBudgetChange(request: BudgetRequest.PostEdit): Single<BudgetChange> {
            return APIClient.getClient().postEditBudgetChanges(request)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

    }

}
