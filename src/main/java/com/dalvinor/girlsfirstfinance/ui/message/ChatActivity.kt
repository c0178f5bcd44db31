/*
 * Shows a conversation with the user passed in the "user" extra and sends new messages to them.
 * onCreate sets up the view model first, so its observers exist before the first getMessages call.
 * Each loaded page comes back through showMessages, and each sent message comes back through
 * onSendSuccessfully. The visibility of mProgressPage tells a first load apart from an older-page
 * load, and noMorePages stops paging once an empty page arrives. A send sets mustUpdate, which
 * finish turns into RESULT_OK for the caller.
 */
package com.dalvinor.girlsfirstfinance.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.MessageAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.entities.message.LastMessage
import com.dalvinor.girlsfirstfinance.utils.showLoading
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : BaseAppActivity() {

    // Must arrive as the "user" extra with an id, because the first load unwraps both with !!.
    private var mFriend: User?= null

    var mustUpdate = false
    private var noMorePages = false

    lateinit var viewModel: MessageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)

        setUpViewModel()

        mFriend = intent.getParcelableExtra("user")
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The list starts empty and fills only through addData and insertNewMessage; the signed-in
        // user and their id must already be stored in preferences, or this line throws.
        mList.adapter = MessageAdapter(ArrayList(),SharedPreferencesManager.getUser(this)!!.id!!)

        if (mFriend != null){
            showBack("${mFriend!!.firstname} ${mFriend!!.lastname}")
        }

        // Older messages: the next page loads when the list is scrolled to its top, one request
        // at a time, as MessagesFragment does at its end.
        mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // With fewer than 10 items no page is requested, and a visible mProgressPage means
                // a request is already in flight.
                if (!noMorePages && layoutManager.itemCount >= 10 && layoutManager.findFirstVisibleItemPosition() == 0
                    && mProgressPage.visibility == View.GONE) {
                    mProgressPage.showLoading(true)
                    viewModel.getMessages(mFriend!!.id!!)
                }
            }
        })

        loading.showLoading(true)
        viewModel.getMessages(mFriend!!.id!!)

        mSend.setOnClickListener {
            // Empty text is skipped, but whitespace-only text is still sent.
            if(mMessageToSend.text.toString().isNotEmpty()) {
                mustUpdate = true
                viewModel.sendMessage(mFriend!!.id!!, mMessageToSend.text.toString())
                mMessageToSend.setText("")
            }
        }
    }

    private fun setUpViewModel(){
        viewModel = MessageViewModel()
        viewModel.messagesLiveData.observe(this, Observer {
            showMessages(it)
        })
        viewModel.sendMessageLiveData.observe(this,Observer{
            onSendSuccessfully(it)
        })
        // An error hides both spinners, so scrolling to the top again can retry the same page.
        viewModel.showMessageLiveData.observe(this, Observer {
            loading.showLoading(false)
            mProgressPage.showLoading(false)
            showErrorAlert(it)
        })
        viewModel.init(this)
    }

    private fun showMessages(messages: List<LastMessage>){
        loading.showLoading(false)
        // Only the first page scrolls to the newest message; an older page goes above unseen.
        val firstPage = mProgressPage.visibility == View.GONE
        mProgressPage.showLoading(false)
        if (messages.isEmpty()) noMorePages = true

        (mList.adapter as MessageAdapter).addData(ArrayList(messages))
        // For example, with 20 items this scrolls to position 19, the last item.
        if (firstPage) mList.scrollToPosition(mList.adapter!!.itemCount - 1)
    }

    private fun onSendSuccessfully(message: LastMessage){
        (mList.adapter as MessageAdapter).insertNewMessage(message)
        mList.scrollToPosition(mList.adapter!!.itemCount - 1)
    }

    override fun finish() {
        // mustUpdate is set on click before the send succeeds, so RESULT_OK means a send was
        // attempted.
        if (mustUpdate) this.setResult(Activity.RESULT_OK,Intent())

        super.finish()
    }
}
