/*
 * Backs the sign-up and profile-edit screens by sending register and edit requests through
 * AuthServicesProxys, saving each returned User with SharedPreferencesManager and publishing
 * results through LiveData. Registration outcomes go into one SignUpState held in viewState, edits
 * go out through editUserLiveData, and failures other than registration go through showMessage.
 * Work-status and hear-about-us option lists are fetched from APIClient and cached in fields, so
 * later calls republish the cached list. Every subscription goes into one CompositeDisposable that
 * onCleared empties, and each contextRef!!.get()!! throws if the context reference or its referent
 * is null.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_up

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.example.library.takePicture.TakePictureViewModel
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.SpinnerOption
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SignUpViewModel : TakePictureViewModel() {

    companion object {
        private val TAG = SignUpViewModel::class
            .java.simpleName
            .toUpperCase()
    }

    private val workStatusLiveData = MutableLiveData<List<SpinnerOption>>()
    private val aboutUsReasonsLiveData = MutableLiveData<List<SpinnerOption>>()

    fun getWorkStatusLiveData() = workStatusLiveData
    val aboutUsLiveData get() = aboutUsReasonsLiveData

    private lateinit var workStatus: List<SpinnerOption>
    private lateinit var aboutUsReasons: List<SpinnerOption>

    /**
     * Seeded in init so currentViewState can unwrap value with !! without ever seeing null.
     */
    private val viewState = MutableLiveData<SignUpState>()

    val stateView: LiveData<SignUpState> get() = viewState

    private val editUserLiveData = MutableLiveData<User>()
    val editLiveData: MutableLiveData<User> get() = editUserLiveData

    override fun getAppName(): String = contextRef!!.get()!!.getString(R.string.app_name)

    private val compositeDisposable: CompositeDisposable

    init {
        viewState.value = SignUpState()
        compositeDisposable = CompositeDisposable()
    }

    fun getCountry() {
    }

    fun getStates(countryID: Int) {
    }

    fun getCities(stateID: Int) {
    }

    fun signUp(email: String, password: String, profilePicture: String?, userRole: String?) {
        // A null or empty role logs and returns before any request, leaving viewState unchanged,
        // so the screen gets no success or error signal.
        if (userRole.isNullOrEmpty()) {
            Log.e(TAG, "userRole not found to sign up user")
            return
        }
        val request = AuthRequest.RegisterRequest()
        request.email = email
        request.password = password
        request.userRole = userRole
        request.profilePicture = profilePicture

        // This chain sets no schedulers, and the callbacks assign viewState.value, which LiveData
        // only allows on the main thread, so the proxy's stream must deliver there.
        AuthServicesProxys
            .register(request)
            .subscribe(::onSuccessSignUp, ::onErrorSignUp)
            .let(compositeDisposable::add)
    }

    private fun onSuccessSignUp(user: User) {
        SharedPreferencesManager.setUser(contextRef!!.get()!!, user)
        // Keeps any later SignUpState fields and replaces the first three constructor slots, by
        // position, with false, the new user and null.
        viewState.value = currentViewState().copy(
            false,
            user,
            null
        )
    }

    private fun onErrorSignUp(error: Throwable) {
        // Sets error to the Throwable's message, which is null when the exception carries none.
        viewState.value = currentViewState().copy(
            false,
            error = error.message
        )
    }

    fun editUser(
        firstName: String,
        lastName: String,
        country: String,
        state: String,
        city: String,
        schoolInformation: String,
        workStatus: String,
        employerInformation: String,
        bioDescription: String
    ) {
        // Needs a user already saved, for example by onSuccessSignUp; with none stored the !!
        // throws before any request is built.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val accessToken = user.accessToken
        val editUserRequest = AuthRequest.EditUserRequest(accessToken)
        editUserRequest.firstName = firstName
        editUserRequest.lastName = lastName

        editUserRequest.schoolInformation = schoolInformation
        editUserRequest.bio = bioDescription
        AuthServicesProxys
            .editUser(editUserRequest)
            .subscribe(::onSuccessEdit, ::onErrorEdit)
            .let(compositeDisposable::add)
    }

    private fun onSuccessEdit(updatedUser: User) {
        SharedPreferencesManager.setUser(contextRef!!.get()!!, updatedUser)
        // postValue can be called from any thread, and if several edits land before the main
        // thread runs, observers see only the last user.
        editUserLiveData.postValue(updatedUser)
    }

    private fun onErrorEdit(error: Throwable) {
        showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
    }

    private fun currentViewState() = viewState.value!!

    /**
     * Clearing disposes pending requests so their callbacks no longer write state after the
     * ViewModel ends; clear, unlike dispose, leaves the container usable.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }


    fun getWorkStatus() {


        // Fetches when the list was never loaded or came back empty, so an empty server answer is
        // requested again on the next call instead of being cached.
        if (!::workStatus.isInitialized || workStatus.isNullOrEmpty()) {
            // subscribeOn runs the request on a fresh thread and observeOn moves both callbacks to
            // the main thread before they touch fields or showMessage.
            compositeDisposable
                .add(
                    APIClient
                        .getClient()
                        .getWorkStatus()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(
                            {
                                // Storing the list before posting it lets the next call take the
                                // cached branch.
                                this@SignUpViewModel.workStatus = it
                                workStatusLiveData.postValue(workStatus)
                            },
                            {
                                showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                            }
                        )
                )
        } else {
            workStatusLiveData.postValue(workStatus)
        }


    }

    fun getAboutUsReasons() {

        // Same load-once logic as getWorkStatus, applied to the hear-about-us reasons and their
        // own field and LiveData.
        if (!::aboutUsReasons.isInitialized || aboutUsReasons.isNullOrEmpty()) {
            compositeDisposable
                .add(
                    APIClient
                        .getClient()
                        .getHearAboutUsReasons()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(
                            {
                                this@SignUpViewModel.aboutUsReasons = it
                                aboutUsReasonsLiveData.postValue(aboutUsReasons)
                            },
                            {
                                showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                            }
                        )
                )
        } else {
            aboutUsReasonsLiveData.postValue(aboutUsReasons)
        }


    }
}
