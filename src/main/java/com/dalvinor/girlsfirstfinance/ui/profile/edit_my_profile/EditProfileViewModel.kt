/*
 * Drives the edit-profile screen: editProfile puts one changed value into an edit request, sends
 * it through AuthServicesProxys.editUser and folds the outcome into an EditProfileState exposed as
 * LiveData. Each call first publishes a loading state, then the single callback publishes either
 * the returned user or the error message, tagged with the TypeChange that caused it. On success
 * the user is also passed to SharedPreferencesManager. Subscriptions sit in one
 * CompositeDisposable that is cleared with the ViewModel.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer

class EditProfileViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read once at construction; if no user is stored the !! throws and the ViewModel cannot be
     * created.
     */
    private val accessToken = SharedPreferencesManager.getUser(getApplication())!!.accessToken
    private val viewState: MutableLiveData<EditProfileState> = MutableLiveData()
    fun getStateView(): LiveData<EditProfileState> = viewState

    init {
        viewState.setValue(EditProfileState())
    }

    /**
     * The !! holds because the init block above sets an initial state before any read.
     */
    private val currentViewState: EditProfileState
        get() = viewState.value!!

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()


    /**
     * Clears any previous response and error so observers see only the loading state until this
     * request ends.
     */
    fun editProfile(data: String, type: TypeChange) {
        //loading
        viewState.value = currentViewState.copy(
            loading = true, response = null, type = type, error = null
        )


        // Kept in the composite so onCleared can dispose it; the BiConsumer gets either a user or
        // a throwable, and a null throwable selects the success branch.
        compositeDisposable.add(
            AuthServicesProxys.editUser(
                createEditUserRequest(
                    type, data
                )
            )
                .subscribe(
                    BiConsumer<User?, Throwable?> { user: User?, throwable: Throwable? ->
                        if (throwable == null) {
                            onSuccess(user!!, type)
                        } else {
                            onError(throwable, type)
                        }
                    }))
    }

    private fun onError(throwable: Throwable, type: TypeChange) {
        viewState.value = currentViewState.copy(
            loading = false, response = null, type = type, error = throwable.message
        )
    }

    private fun onSuccess(user: User, type: TypeChange) {
        SharedPreferencesManager.setUser(getContext(), user)
        viewState.value = currentViewState.copy(
            loading = false, response = user, type = type, error = null
        )
    }

    private fun createEditUserRequest(type: TypeChange, data: String): AuthRequest.EditUserRequest {
        val editUserRequest = AuthRequest.EditUserRequest(accessToken)

        // Only the field matching the type is filled, e.g. Country with "Chile" gives a request
        // carrying the token and country "Chile"; ActualLocation, Tags and FriendPhone fall to
        // else and send only the token.
        when (type) {
            TypeChange.ProfilePicture -> editUserRequest.profilePicture = data
            TypeChange.FirstName -> editUserRequest.firstName = data
            TypeChange.LastName -> editUserRequest.lastName = data
            TypeChange.Password -> editUserRequest.password = data
            TypeChange.Birthdate -> editUserRequest.birthdate = data
            TypeChange.Country -> editUserRequest.country = data
            TypeChange.Gender -> editUserRequest.gender = data
            else -> {}
        }

        return editUserRequest
    }

    override fun onCleared() {
        // Disposes pending requests so their callbacks no longer update the state after the screen
        // is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
