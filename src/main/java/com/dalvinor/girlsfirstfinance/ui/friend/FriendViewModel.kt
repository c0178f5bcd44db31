/*
 * Backs the friend screens: paged user browsing, search, friend requests, sent and received
 * proposals, accept, reject, and the friend list. Each method reads the stored user through the
 * context reference and calls the API with that user's access token. The request subscribes on a
 * new thread and is observed on the main thread. A success posts to one LiveData and any error
 * goes to onErrorApi. PAGE and listUsers are shared by getUsers and getUsersNextPage, and every
 * call overwrites the single disposable field.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.friend_request.FriendRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FriendViewModel : BaseViewModel() {

    /**
     * Page to request next, starting at 1 and incremented only on success. The first load asks for
     * page 1 and leaves 2, so the next-page call asks for page 2; a failed request leaves it
     * unchanged so the same page is retried.
     */
    private var PAGE = 1
    /**
     * Accumulates every page fetched by either paging method and is not cleared anywhere in this
     * class.
     */
    val listUsers : ArrayList<User> = ArrayList()
    /**
     * Receives both the accumulated paged list from getUsers and the friend list from
     * getMyFriends, so observers see whichever arrived last.
     */
    val userLiveData = MutableLiveData<List<User>>()
    /**
     * Carries only the users of the latest page, not the accumulated list.
     */
    val userNextPageLiveData = MutableLiveData<List<User>>()

    val searchUserLiveData = MutableLiveData<List<User>>()
    val addFriendLiveData = MutableLiveData<Any>()
    val friendshipProposalLiveData = MutableLiveData<List<User>>()
    val acceptFriendLiveData = MutableLiveData<Any>()
    val rejectFriendLiveData = MutableLiveData<Any>()


    fun getUsers(){
        // Requires a live context and a stored user; otherwise the non-null assertions throw
        // NullPointerException.
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().getUsers(FriendRequest.GetUsers(user!!.accessToken, page = PAGE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { users ->
                    PAGE++
                    listUsers.addAll(users)
                    // Posts the same listUsers instance, so after two pages of 20 observers get
                    // all 40 users.
                    userLiveData.postValue(listUsers)
                }
                ,::onErrorApi
            )
    }

    fun getUsersNextPage(){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().getUsers(FriendRequest.GetUsers(user!!.accessToken, page = PAGE))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { users ->
                    PAGE++
                    listUsers.addAll(users);
                userNextPageLiveData.postValue(users)
            }
               ,::onErrorApi
            )
    }


    fun searchUsers(keyword: String){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        // Search always asks for page 1 with the keyword and leaves PAGE and listUsers untouched.
        disposable = APIClient.getClient().getUsers(FriendRequest.GetUsers(user!!.accessToken,keyword,1))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { users ->
                    searchUserLiveData.postValue(users)
                }
                ,::onErrorApi
            )
    }

    /**
     * Sends one request per id, and each assignment replaces disposable, so it holds only the last
     * subscription. With three ids the third success posts that response. An empty list sends
     * nothing and posts nothing. A single failure means the counter never reaches the size, so
     * nothing is posted.
     */
    fun addFriends(friendId: List<String>){
        // counts successful responses; the result is posted once all requests have succeeded
        var cont = 0
        for(s in friendId){
            val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
            disposable = APIClient.getClient().addFriend(FriendRequest.Friend(user!!.accessToken,s))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    { obj ->
                        cont++
                        if(cont == friendId.size) {
                            addFriendLiveData.postValue(obj)
                        }
                    }
                    ,::onErrorApi
                )


        }

    }


    /**
     * Single-id variant that posts the response directly, without counting.
     */
    private fun addFriend(friendId: String){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().addFriend(FriendRequest.Friend(user!!.accessToken,friendId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { obj ->
                    addFriendLiveData.postValue(obj)

                }
                ,::onErrorApi
            )
    }

    /**
     * isSent picks the sent or received endpoint, but both post to the same LiveData, so the
     * caller must remember which one it asked for.
     */
    fun getFriendshipProposal(isSent:Boolean){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        if(isSent){
            disposable = APIClient.getClient().getSentFriendshipProposals(user!!.accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    { users ->
                        friendshipProposalLiveData.postValue(users)
                    }
                    ,::onErrorApi
                )
        }else{
            disposable = APIClient.getClient().getReceivedFriendshipProposals(user!!.accessToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                    { users ->
                        friendshipProposalLiveData.postValue(users)
                    }
                    ,::onErrorApi
                )
        }
    }

    fun acceptFriend(friendId: String){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().acceptFriend(FriendRequest.Friend(user!!.accessToken,friendId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { obj ->
                    acceptFriendLiveData.postValue(obj)
                }
                ,::onErrorApi
            )
    }

    fun rejectFriend(friendId: String){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().rejectFriend(FriendRequest.Friend(user!!.accessToken,friendId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { obj ->
                   rejectFriendLiveData.postValue(obj)
                }
                ,::onErrorApi
            )
    }


    /**
     * Posts the friends to userLiveData without adding them to listUsers or changing PAGE.
     */
    fun getMyFriends(){
        val user = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        disposable = APIClient.getClient().getFriends(user!!.accessToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                { users ->
                    userLiveData.postValue(users)
                }
                ,::onErrorApi
            )
    }
}
