/*
 * Holds a FriendState in LiveData, exposed read-only as stateView and starting from a default
 * FriendState set in init. getFriends replaces that state with a copy carrying a
 * GET_FRIEND_SUCCESS-tagged list of generated users. onCleared clears the disposable container
 * before the ViewModel is destroyed.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.utils.getContext
import io.reactivex.disposables.CompositeDisposable

class SelectFriendViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * Code paired with the user list that getFriends puts into the state.
         */
        const val GET_FRIEND_SUCCESS = 147
    }

    private val viewState = MutableLiveData<FriendState>()

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private var accessToken: String? = null

    val stateView: LiveData<FriendState>
        get() = viewState

    /**
     * The non-null assertion holds because init sets a value before any caller can reach this. It
     * would throw if the value were ever set to null.
     */
    private fun currentViewState(): FriendState {
        return viewState.value!!
    }

    init {
        viewState.value = FriendState()
        // accessToken stays null when no user is stored.
        if (SharedPreferencesManager.getUser(getApplication()) != null) {
            val user = SharedPreferencesManager.getUser(getContext())
            accessToken = user!!.accessToken
        }
    }

    // Fills the list with sample users instead of loading them
    fun getFriends(page: Int, keyword: String? = null) {
        val list = ArrayList<User>()
        // The range 0..5 is inclusive, so this builds six users with ids 0 through 5. page and
        // keyword are ignored.
        for (i in 0..5) {
            val user = User()
            user.firstname = "Fatima"
            user.lastname = "Muhammed"
            user.profilePicture= "https://ak3.picdn.net/shutterstock/videos/23637433/thumb/10.jpg"
            user.id = i
            list.add(user)
        }
        // copy keeps the remaining FriendState fields. Setting value directly, not through
        // postValue, means this must run on the main thread.
        viewState.value = currentViewState().copy(
            false, Pair(GET_FRIEND_SUCCESS, list), null
        )
    }


    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}
