/*
 * Backs the CV screen: it changes the profile picture, the bio, and education and employment
 * entries through remote calls. The user returned by a picture or bio edit is saved to shared
 * preferences and posted to cvLiveData. Education and employment calls instead re-fetch the whole
 * user through getCVData on success. Every call reads the access token from the stored user, so a
 * stored user and a live contextRef must exist before any method runs. Errors only show a generic
 * message.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import androidx.lifecycle.MutableLiveData
import com.example.library.takePicture.TakePictureViewModel
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.InfoCV
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersRequest
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersServicesProxys
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MyCVViewModel : TakePictureViewModel() {
    private val cvLiveData = MutableLiveData<User>()
    private val editSummary = MutableLiveData<User>()

    /**
     * Needs contextRef and its context to be non-null, or the double-bang calls throw.
     */
    override fun getAppName(): String {
        return contextRef!!.get()!!.getString(R.string.app_name)
    }

    /**
     * Observers receive the user after each successful picture or bio edit or each re-fetch.
     */
    fun getCVLiveData(): MutableLiveData<User> {
        return cvLiveData
    }

    /**
     * All requests share this field; each new call replaces the reference held here and is also
     * kept in disposables, so onCleared stops every request still pending.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigning null only clears the field; a non-null value is also added to disposables.
     */
    private var disposable: Disposable? = null
        set(value) { field = value; value?.let { disposables.add(it) } }
    /**
     * Re-fetches the current user by its stored token and id. The request runs on a new thread,
     * while the mapping to User and the callbacks run on the main thread because observeOn comes
     * before map. On success the stored copy is replaced and the user is posted.
     */
    private fun getCVData() {
        // The stored user is read twice; each read must return non-null or a NullPointerException
        // is thrown.
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val id = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.id
        disposable =
            APIClient.getClient().getUser(accessToken, id).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread()).map {
                    User(it)
                }
                .subscribe({
                    SharedPreferencesManager.setUser(contextRef!!.get()!!, it)
                    cvLiveData.postValue(it)
                }, {
                    showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                })
    }

    /**
     * Sends only the picture field in an edit request and uses the response as the new user, with
     * no re-fetch.
     */
    fun editProfilePicture(profileBase64: String) {
        val accessToken = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val request =
            AuthRequest.EditUserRequest(accessToken)
        request.profilePicture = profileBase64
        disposable = AuthServicesProxys.editUser(request).subscribe({
            SharedPreferencesManager.setUser(contextRef!!.get()!!, it)
            cvLiveData.postValue(it)
        }, {
            showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))

        })
    }

    /**
     * Same flow as editProfilePicture, but it sets bio instead of the picture.
     */
    fun sendSummary(summary: String) {
        val accessToken =
            SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val request =
            AuthRequest.EditUserRequest(accessToken)
        request.bio = summary
        disposable = AuthServicesProxys.editUser(request).subscribe({
            SharedPreferencesManager.setUser(contextRef!!.get()!!, it)
            cvLiveData.postValue(it)
        }, {
            showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
        })
    }

    /**
     * The id is passed as is, unlike the delete path, which requires it to be non-null. The
     * response is ignored and the user is re-fetched instead.
     */
    fun addEducation(infoCV: InfoCV) {
        val accessToken =
            SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val request =
            UsersRequest.PostEditEducationItem(
                accessToken, infoCV.id, infoCV.name, infoCV.from, infoCV.to, infoCV.isCurrent
            )
        disposable = UsersServicesProxys.postEditEducationItem(request)
            .subscribe({
                getCVData()
            }, {
                showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
            })
    }

    /**
     * Mirrors addEducation for employment entries.
     */
    fun addExperience(infoCV: InfoCV) {
        val accessToken =
            SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        val request =
            UsersRequest.PostEditEmployment(
                accessToken, infoCV.id, infoCV.name, infoCV.from, infoCV.to, infoCV.isCurrent
            )
        disposable = UsersServicesProxys.postEditEmployment(request)
            .subscribe({
                getCVData()
            }, {
                showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
            })
    }

    /**
     * With isEdit true it sends the same request as addEducation; with false it deletes by id.
     * Both paths re-fetch the user on success.
     */
    fun editDeleteEducation(infoCV: InfoCV, isEdit: Boolean) {
        val accessToken =
            SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken

        if (isEdit) {
            disposable = UsersServicesProxys.postEditEducationItem(
                UsersRequest.PostEditEducationItem(
                    accessToken,
                    infoCV.id,
                    infoCV.name,
                    infoCV.from,
                    infoCV.to,
                    infoCV.isCurrent
                )
            )
                .subscribe({
                    getCVData()
                }, {
                    showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                })
        } else {
            // A null infoCV.id throws here before any request is sent.
            disposable = UsersServicesProxys.deleteEducationItem(
                UsersRequest.DeleteItem(accessToken, infoCV.id!!)
            )
                .subscribe({
                    getCVData()
                }, {
                    showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                })
        }
    }

    /**
     * Mirrors editDeleteEducation for employment entries, including the non-null id needed for
     * delete.
     */
    fun editDeleteExperience(infoCV: InfoCV, isEdit: Boolean) {
        val accessToken =
            SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken

        if (isEdit) {
            disposable = UsersServicesProxys.postEditEmployment(
                UsersRequest.PostEditEmployment(
                    accessToken,
                    infoCV.id,
                    infoCV.name,
                    infoCV.from,
                    infoCV.to,
                    infoCV.isCurrent
                )
            )
                .subscribe({
                    getCVData()
                }, {
                    showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                })
        } else {
            disposable = UsersServicesProxys.deleteEmployment(
                UsersRequest.DeleteItem(accessToken, infoCV.id!!)
            )
                .subscribe({
                    getCVData()
                }, {
                    showMessage(contextRef!!.get()!!.getString(R.string.something_was_wrong))
                })
        }
    }

    /**
     * Disposing first stops pending callbacks, so none can run after contextRef is cleared and
     * fail on its double-bang access.
     */
    override fun onCleared() {
        disposables.dispose()
        contextRef = null
        super.onCleared()
    }
}
