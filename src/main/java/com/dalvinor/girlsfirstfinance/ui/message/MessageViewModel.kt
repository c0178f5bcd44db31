/*
 * Loads the signed-in user's conversations and messages page by page from the API, sends text
 * messages, and filters the loaded conversations locally. Each request builds its payload from the
 * user that SharedPreferencesManager reads through contextRef, runs on a new thread and delivers
 * its result on the main thread to a MutableLiveData the screen observes. PAGE and
 * listConversation are shared: getConversations resets both and should run before
 * getNextPageConversations, which adds to them, and searchConversation only sees what these two
 * have loaded. Every subscription is stored in the same disposable field, so each call replaces
 * the reference held by the one before it.
 */
package com.dalvinor.girlsfirstfinance.ui.message

import androidx.lifecycle.MutableLiveData
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.message.Conversation
import com.dalvinor.girlsfirstfinance.data.entities.message.LastMessage
import com.dalvinor.girlsfirstfinance.data.entities.message.Message
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.message_request.MessageRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MessageViewModel : BaseViewModel() {

    val conversationLiveData = MutableLiveData<ArrayList<Conversation>>()
    val conversationNextPageLiveData = MutableLiveData<ArrayList<Conversation>>()
    val searchConversationLiveData = MutableLiveData<ArrayList<Conversation>>()
    val messagesLiveData = MutableLiveData<List<LastMessage>>()
    val sendMessageLiveData = MutableLiveData<LastMessage>()

    /**
     * Next conversation page to request; it advances only on success, so a failed call asks for
     * the same page again.
     */
    private var PAGE = 1
    /**
     * Shared by every conversationId passed to getMessages, and nothing in this class sets it back
     * to 1.
     */
    private var PAGE_MESSAGE = 1

    /**
     * Every conversation page loaded since the last getConversations call, kept here so
     * searchConversation can filter it.
     */
    val listConversation: ArrayList<Conversation> = ArrayList()

    fun getConversations() {
        // Clearing and resetting before the request makes a refresh start over: after pages 1 to
        // 3, PAGE goes back to 1 and becomes 2 when the response arrives.
        listConversation.clear()
        PAGE = 1
        val conversation = MessageRequest.GetConversation(SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken, PAGE)
        val obs = APIClient.getClient().getConversation(conversation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
        disposable = (
            obs.subscribe({
                PAGE++
                listConversation.addAll(it)
                // A copy, so the pages getNextPageConversations adds here don't reach the adapter's
                // list too.
                conversationLiveData.postValue(ArrayList(listConversation))
            }, {
                onErrorApi(it)
            })
        )
    }

    fun getNextPageConversations() {
        val conversation = MessageRequest.GetConversation(SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken, PAGE)
        val obs = APIClient.getClient().getConversation(conversation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())

        disposable = (
            obs.subscribe({
                PAGE++
                listConversation.addAll(it)
                // Only the new page is posted, so the observer appends it, while listConversation
                // already holds it for search.
                conversationNextPageLiveData.postValue(ArrayList(it))
            }, {
                onErrorApi(it)
            })
        )
    }

    fun getMessages(conversationId: Int) {
        val message = MessageRequest.GetMessage(SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.accessToken, conversationId, PAGE_MESSAGE)
        val obs = APIClient.getClient().getMessages(message)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())

        disposable = (
            obs.subscribe({
                // As with PAGE, the next call asks for the page after this one: older messages.
                PAGE_MESSAGE++
                messagesLiveData.postValue(it)
            }, {
                onErrorApi(it)
            })
        )
    }

    fun sendMessage(conversationId: Int, content: String) {
        // This request carries the user's id rather than the access token the other requests send.
        val message = MessageRequest.SendMessage(SharedPreferencesManager.getUser(contextRef!!.get()!!)!!.id!!, conversationId, content, "text/plain", "" )
        // The sent message is shown locally before the request completes
        val lastMessage = LastMessage()
        val mess = Message()
        mess.content = content
        mess.mimeType = "text/plain"
        mess.isRead = true
        mess.sender = SharedPreferencesManager.getUser(contextRef!!.get()!!)
        lastMessage.message = mess
        // Posted before the request, so if it fails, onErrorApi runs and the message already shown
        // stays.
        sendMessageLiveData.postValue(lastMessage)
        val obs = APIClient.getClient().sendMessage(message)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())

        disposable = (
            obs.subscribe({
            }, {
                onErrorApi(it)
            })
        )
    }

    /**
     * The API has no search, so the conversations loaded so far are filtered by the other
     * person's name, ignoring case.
     */
    fun searchConversation(keyword: String) {
        // First and last names are joined with a space, so keyword "a b" matches firstname "Da"
        // with lastname "Bo", since the joined text is "Da Bo".
        searchConversationLiveData.postValue(ArrayList(listConversation.filter {
            "${it.user?.firstname} ${it.user?.lastname}".contains(keyword, ignoreCase = true)
        }))
    }
}
