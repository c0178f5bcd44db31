/*
 * Loads the mentor list from the remote API with the stored user's access token and publishes it
 * through mentorLiveData. The request runs on a new thread and its result is observed on the
 * Android main thread. Errors go to onErrorApi, and the subscription is kept in disposable.
 */
package com.dalvinor.girlsfirstfinance.ui.meetYourMentor

import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.Mentor
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MentorViewModel : BaseViewModel() {

    /**
     * Holds the latest mentor list, which the fragment observes to fill its list.
     */
    val mentorLiveData = MutableLiveData<List<Mentor>>()

    fun getMentors(){
        // Sample mentors; the list that is shown comes from the API below
        val items = ArrayList<Mentor>()
        val mentor1 = Mentor()
        mentor1.firstName = "Amara"
        mentor1.lastName = "Okonkwo"
        mentor1.profilePicture = "https://ak3.picdn.net/shutterstock/videos/23637433/thumb/10.jpg"
        val mentor2 = Mentor()
        mentor2.firstName = "Lena"
        mentor2.lastName = "Brooks"
        mentor2.profilePicture = "https://cba.ca/Assets/CBA/Images/Article/tiles/tile_women.jpg"
        val mentor3 = Mentor()
        mentor3.firstName = "Nadia"
        mentor3.lastName = "Reyes"
        mentor3.profilePicture = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcSp3gZ8rLGb-NOO4VDjfiM-RBq0dkMFx2rX0-wnNje_L1Gq06qi"

        items.add(mentor1)
        items.add(mentor2)
        items.add(mentor3)

        // Each !! throws when contextRef, the context it refers to, or the stored user is null, so
        // a context must be available before getMentors runs.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!
        val token = user.accessToken
        val single = APIClient.getClient().getMentors(token)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())

        disposable = single.subscribe({ mentors ->
                mentorLiveData.postValue(mentors)
        }, { throwable ->
            onErrorApi(throwable)
        })
    }

}
