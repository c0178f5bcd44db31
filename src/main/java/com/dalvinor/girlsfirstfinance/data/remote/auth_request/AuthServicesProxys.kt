/*
 * Wraps the account endpoints of APIClient in RxJava Singles that run the network call on a new
 * thread and deliver results on the Android main thread. Each public method takes a request body
 * from AuthRequest and calls the matching client method. Login, registration, profile edit and fb
 * sign-in convert the raw response into a User, while logout passes its DetailResponse through
 * unchanged. A private helper turns login failures into user-facing messages. Nothing is sent
 * until the returned Single is subscribed.
 */
package com.dalvinor.girlsfirstfinance.data.remote.auth_request

import android.util.Log
import com.dalvinor.girlsfirstfinance.data.entities.DetailResponse
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class AuthServicesProxys {
    companion object {
        fun login(loginRequest: AuthRequest.LoginRequest): Single<User> {
            return APIClient.getClient().login(loginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .map {
                        User(it)
                    }
        }

        fun register(registerRequest: AuthRequest.RegisterRequest): Single<User> {
            return APIClient.getClient().register(registerRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map {
                    User(it)
                }
        }

        fun logout(logoutRequest: AuthRequest.LogoutRequest): Single<DetailResponse> {
            return APIClient.getClient().logout(logoutRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
        }

        fun editUser(editUserRequest: AuthRequest.EditUserRequest): Single<User> {
            return APIClient.getClient().editUser(editUserRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map {
                    User(it)
                }
        }

        fun loginWithFacebook(request: AuthRequest.RegisterFbRequest) : Single<User> {
            // Fb sign-in is sent through the client's registerFb method rather than a separate
            // login call.
            return APIClient.getClient().registerFb(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .map {
                        User(it)
                    }
        }
        /**
         * Keeps the default message for 401 and 409, replaces it for a 500, and returns an empty
         * string for any other HTTP status, so a 404 yields ""; failures that are not
         * HttpException get the generic retry message.
         */
        private fun loginError(throwable: Throwable): String {
            var error = "Unable to login user"

            if(throwable is HttpException){
                if(throwable.code() == 401 ) {
                    Log.d("Login error", throwable.message())
                } else if(throwable.code() == 409){
                    Log.d("Login error", throwable.message())
                } else if(throwable.code() == 500) {
                    error = "Server error - please try again later"
                    Log.d("Login error", throwable.message())
                } else {
                    error = ""
                }
            } else {
                error = "There was an error in the login process - please try again later"
                Log.d("Login error", throwable.toString())
            }
            return error
        }
    }


}
