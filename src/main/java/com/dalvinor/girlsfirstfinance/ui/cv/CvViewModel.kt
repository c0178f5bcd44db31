/*
 * Holds the state of a user's CV screen: one LiveData for the user profile and one per CV section
 * (education, employment, other experience, language), each seeded in init with an InfoState
 * tagged by its section. getUser, delete and postEdit call UsersServicesProxys with the access
 * token read once at construction. They then publish the outcome, a result or an error message, on
 * the matching LiveData. Every request subscription goes into one CompositeDisposable, which
 * onCleared clears so pending callbacks stop once the view model ends.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.adapters.my_cv.HeaderSection
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersRequest
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersServicesProxys
import com.dalvinor.girlsfirstfinance.utils.getContext
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer

class CvViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val INFO_ID_NOT_EXISTENT = -1
    }

    /**
     * Starts as a default UserState and is later replaced only through copy, so getUser can rely
     * on its value never being null.
     */
    val liveDataUser: MutableLiveData<UserState> = MutableLiveData()
    val liveDataEducation: MutableLiveData<InfoState> = MutableLiveData()
    val liveDataEmploymentH: MutableLiveData<InfoState> = MutableLiveData()
    val liveDataOtherExp: MutableLiveData<InfoState> = MutableLiveData()
    val liveDataLanguage: MutableLiveData<InfoState> = MutableLiveData()

    /**
     * Collects every request subscription made here so they can all be cleared together in
     * onCleared.
     */
    val compositeDisposable: CompositeDisposable
    val accessToken: String

    init {
        liveDataUser.value =
            UserState()
        liveDataEducation.value = InfoState(headerSection = HeaderSection.Education)
        liveDataEmploymentH.value = InfoState(headerSection = HeaderSection.Employment)
        liveDataOtherExp.value = InfoState(headerSection = HeaderSection.OtherExp)
        liveDataLanguage.value = InfoState(headerSection = HeaderSection.Language)
        compositeDisposable = CompositeDisposable()
        // A user must already be stored in preferences when the view model is built; if getUser
        // returns null, the !! throws and construction fails. The token is read once and not
        // refreshed afterwards.
        accessToken = SharedPreferencesManager.getUser(getContext())!!.accessToken
    }

    /**
     * Maps a section to its LiveData. delete and postEdit call it with !!, so only the four mapped
     * sections may reach their callbacks.
     */
    private fun getLiveData(headerSection: HeaderSection): MutableLiveData<InfoState>? {
        val liveData: MutableLiveData<InfoState>?
        when (headerSection) {
            HeaderSection.Education -> liveData = liveDataEducation
            HeaderSection.Employment -> liveData = liveDataEmploymentH
            HeaderSection.OtherExp -> liveData = liveDataOtherExp
            HeaderSection.Language -> liveData = liveDataLanguage
            else -> {
                IllegalArgumentException("liveData couldn't be found ${headerSection.name}")
                liveData = null
            }
        }
        return liveData
    }


    fun getUser() {
        // Sets the first flag to true and drops any previous user and error before the call, so
        // observers see a request in progress; both callbacks reset the flag to false.
        liveDataUser.value = liveDataUser.value!!.copy(true, null, null)
        compositeDisposable.add(
            UsersServicesProxys.getUser(UsersRequest.Get(accessToken))
                .subscribe(BiConsumer { user, error ->
                    if (error == null) {
                        // On success the fresh user is written back to preferences before the
                        // LiveData update, so the stored copy matches what is shown.
                        SharedPreferencesManager.setUser(getContext(), user!!)
                        liveDataUser.value = liveDataUser.value!!.copy(false, user, null)
                    } else liveDataUser.value = liveDataUser.value!!.copy(false, null, error.message)
                })
        )
    }

    /**
     * The Language section has no delete call here: the else branch yields null, so nothing is
     * subscribed and no state is emitted.
     */
    fun delete(
        headerSection: HeaderSection,
        info: Info
    ) {
        // info.id must be set. An item without an id makes the !! throw before any request is
        // sent.
        val item = UsersRequest.DeleteItem(
            accessToken,
            info.id!!
        )

        val disposable =
            when (headerSection) {
                HeaderSection.Education -> {
                    UsersServicesProxys.deleteEducationItem(item)
                }
                HeaderSection.Employment -> {
                    UsersServicesProxys.deleteEmployment(item)
                }
                HeaderSection.OtherExp -> {
                    UsersServicesProxys.deleteOtherExp(item)
                }
                else -> {
                    null
                }

            }?.subscribe(Consumer {
                // Both outcomes emit a new InfoState with the deleted info and type Delete.
                // Observers tell success from failure only by whether error is null.
                getLiveData(headerSection)!!.value = InfoState(
                    headerSection = headerSection,
                    typeRequestInfo = TypeRequestInfo.Delete,
                    info = info
                )
            }, Consumer {
                getLiveData(headerSection)!!.value = InfoState(
                    headerSection = headerSection,
                    typeRequestInfo = TypeRequestInfo.Delete,
                    info = info,
                    error = it.message
                )
            })
        disposable?.let {
            compositeDisposable.add(it)
        }

    }


    /**
     * Sends the whole item to the section's edit endpoint. As in delete, Language falls to else
     * and sends nothing.
     */
    fun postEdit(
        headerSection: HeaderSection,
        cur: Info
    ) {
        val disposable: Disposable? =
            when (headerSection) {
                HeaderSection.Education -> UsersServicesProxys.postEditEducationItem(
                    UsersRequest.PostEditEducationItem(
                        accessToken,
                        cur.id, cur.name, cur.from, cur.to, cur.isCurrent
                    )
                )
                HeaderSection.Employment ->
                    UsersServicesProxys.postEditEmployment(
                        UsersRequest.PostEditEmployment(
                            accessToken,
                            cur.id, cur.name, cur.from, cur.to, cur.isCurrent,
                        )
                    )
                HeaderSection.OtherExp ->
                    UsersServicesProxys.postEditOtherExp(
                        UsersRequest.PostEditOtherExp(
                            accessToken,
                            cur.id, cur.name, cur.from, cur.to, cur.isCurrent,
                        )
                    )
                else -> null
            }?.subscribe(
                Consumer {
                    // On success the item returned by the request is published rather than cur.
                    getLiveData(headerSection)!!.value = InfoState(
                        headerSection = headerSection,
                        typeRequestInfo = TypeRequestInfo.PostEdit,
                        info = it
                    )
                },
                Consumer {
                    // On failure the submitted item is published back with the error message, so
                    // observers still have the values that were sent.
                    getLiveData(headerSection)!!.value =
                        InfoState(
                            headerSection = headerSection, typeRequestInfo = TypeRequestInfo.PostEdit,
                            info = cur, error =  it.message
                        )
                }
            )
        disposable?.let {
            compositeDisposable.add(disposable)
        }
    }

    /**
     * Clearing before super disposes any request still in flight, so its callbacks never write to
     * LiveData after the view model ends.
     */
    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
