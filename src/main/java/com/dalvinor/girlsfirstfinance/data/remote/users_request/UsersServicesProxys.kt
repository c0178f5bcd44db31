/*
 * Exposes the API client's user calls as RxJava Singles with threading already set. Each method
 * gets the client from APIClient.getClient(), subscribes on a new thread and delivers the result
 * on the Android main thread. getUser also turns the raw reply into a User. The edit and delete
 * methods pass their request body straight through and return the service's Info or
 * DetailResponse.
 */
package com.dalvinor.girlsfirstfinance.data.remote.users_request

import com.dalvinor.girlsfirstfinance.data.entities.DetailResponse
import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UsersServicesProxys {
    companion object {
        fun getUser(request: UsersRequest.Get) : Single<User> {
            // Operator order matters here: subscribeOn moves the network subscription off the main
            // thread wherever it sits, but observeOn only shifts what comes after it, so the map
            // below runs on the main thread.
            return APIClient.getClient().getUser(request.accessToken, request.userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .map{
                        return@map User(it)
                    }
        }

        fun postEditEducationItem(request: UsersRequest.PostEditEducationItem): Single<Info> {
            return APIClient.getClient().postEducationItem(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }

        /**
         * All three delete methods send the same DeleteItem body and differ only in the client
         * endpoint they call.
         */
        fun deleteEducationItem(request: UsersRequest.DeleteItem): Single<DetailResponse>{
            return APIClient.getClient().deleteEducationItem(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }

        fun postEditEmployment(request: UsersRequest.PostEditEmployment): Single<Info>{
            return APIClient.getClient().postEditEmployment(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }

        fun deleteEmployment(request: UsersRequest.DeleteItem): Single<DetailResponse>{
            return APIClient.getClient().deleteEmploymentHistory(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }

        fun postEditOtherExp(request: UsersRequest.PostEditOtherExp): Single<Info>{
            return APIClient.getClient().postEditOtherExp(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }

        fun deleteOtherExp(request: UsersRequest.DeleteItem): Single<DetailResponse>{
            return APIClient.getClient().deleteOtherExperience(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
        }
    }
}
