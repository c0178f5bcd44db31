/*
 * Fetches wellness warriors for a location from the API. The request uses the access token of the
 * saved user and posts the result to wellnessLiveData for the fragment to show. Failures go to
 * onErrorApi from BaseViewModel, and the fragment observes the resulting message. The request
 * subscription is kept in the shared disposable field.
 */
package com.dalvinor.girlsfirstfinance.ui.talkItThrough

import android.location.Location

import androidx.lifecycle.MutableLiveData

import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.WellnessWarrior
import com.dalvinor.girlsfirstfinance.data.remote.APIClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class TalkItThroughViewModel : BaseViewModel() {

    /**
     * Written with postValue, so it can be set from any thread; the observer receives the value on
     * the main thread.
     */
    val wellnessLiveData = MutableLiveData<List<WellnessWarrior>>()

    fun getWellnessWarriors(location: Location) {
        val list = ArrayList<WellnessWarrior>()
        val w1 = WellnessWarrior()
        w1.name = "Amina Okafor"
        w1.profilePicture = "https://ak3.picdn.net/shutterstock/videos/23637433/thumb/10.jpg"
        w1.description = "I am a clinical psychotherapist with a graduate degree in psychoanalytic psychotherapy. I use a collaborative approach to therapy that relies on effective communication. I will work with you to gain a deeper understanding of your true self and identify behavior that will help you experience a more satisfying life."

        val w2 = WellnessWarrior()
        w2.name = "Clara Benson"
        w2.profilePicture = "https://cba.ca/Assets/CBA/Images/Article/tiles/tile_women.jpg"
        w2.description = "I am a clinical psychotherapist with a graduate degree in psychoanalytic psychotherapy. I use a collaborative approach to therapy that relies on effective communication. I will work with you to gain a deeper understanding of your true self and identify behavior that will help you experience a more satisfying life."

        val w3 = WellnessWarrior()
        w3.name = "Nora Whitfield"
        w3.profilePicture = "https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcSp3gZ8rLGb-NOO4VDjfiM-RBq0dkMFx2rX0-wnNje_L1Gq06qi"
        w3.description = "I am a clinical psychotherapist with a graduate degree in psychoanalytic psychotherapy. I use a collaborative approach to therapy that relies on effective communication. I will work with you to gain a deeper understanding of your true self and identify behavior that will help you experience a more satisfying life."

        list.add(w1)
        list.add(w2)
        list.add(w3)
        list.add(w1)
        list.add(w2)

        // Each !! throws a NullPointerException if the context reference, the context it holds, or
        // the saved user is missing. So contextRef must be set, and a user saved, before this is
        // called.
        val token = SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken
        // The request runs on a new thread and its result is delivered on the main thread. Each
        // call replaces the stored Disposable with the newest subscription.
        disposable =
                APIClient.getClient().getWellnessWarriors(token, location.latitude, location.longitude)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.newThread())
                        .subscribe(Consumer { wellnessLiveData.postValue(it) }, this::onErrorApi)
    }
}
