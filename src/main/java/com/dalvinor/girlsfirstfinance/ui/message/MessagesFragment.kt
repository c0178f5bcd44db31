/*
 * Shows the user's conversations, loaded a page at a time from MessageViewModel and filtered by a
 * search box. setUpViewModel attaches the LiveData observers before the first getConversations
 * call. A first page replaces the adapter, later pages are appended, and search results replace
 * the list only while the box has text. Scrolling to the last row asks for the next page. Picking
 * a friend opens a chat, and an OK result from a chat reloads the first page.
 */
package com.dalvinor.girlsfirstfinance.ui.message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ConversationAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppFragment
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.entities.message.Conversation
import com.dalvinor.girlsfirstfinance.ui.friend.SelectFriendActivity
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.showLoading
import kotlinx.android.synthetic.main.messages_fragment.view.*

class MessagesFragment : BaseAppFragment() {
    // Set by an empty next page and cleared by showConversations; while true, scrolling requests
    // nothing.
    private var noMorePages: Boolean = false

    // Assigned in setUpViewModel, which onViewCreated runs before anything reads this field.
    lateinit var viewModel: MessageViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.messages_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViewModel()

        // Pager
        requireView().mList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Paging is skipped while the box has text, because the list then holds search
                // results rather than loaded pages.
                val etSearch = requireView().layoutSearch.etSearch
                val length = etSearch.text.toString().length
                if (length > 0) {
                    return
                }

                val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val totalItemCount = layoutManager.itemCount
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val isLastItem = lastVisibleItemPosition == requireView().mList.adapter!!.itemCount - 1

                // With 10 rows loaded and row 9 visible, 9 equals 10 - 1, so the next page is
                // requested. A first page of fewer than 10 rows never triggers paging.
                if (!noMorePages && totalItemCount >= 10 && isLastItem) {
                    // The visible page spinner marks a request in flight, so repeated onScrolled
                    // calls send only one request. The spinner is hidden again by the next-page,
                    // search and error handlers.
                    if (requireView().mProgressPage.visibility == View.GONE) {
                        requireView().mProgressPage.showLoading(true)
                        viewModel.getNextPageConversations()
                    }
                }
            }
        })

        // Load
        requireView().loading.showLoading(true)
        viewModel.getConversations()

        // Search
        val etSearch = requireView().layoutSearch.etSearch
        etSearch.listenerAfterTextChanged {
           // Clearing the box puts the view model's stored conversation list back into the
           // adapter.
           if (it.isEmpty()) {
               (requireView().mList.adapter as? ConversationAdapter)?.updateList(viewModel.listConversation)
           } else {
               viewModel.searchConversation(it)
           }
        }

        // Pick a friend to start a conversation with
        requireView().mSearch.setOnClickListener {
            val intent = Intent(context, SelectFriendActivity::class.java)
            intent.putExtra("is_from_conversation", true)
            // Request code 100 is matched in onActivityResult to open a chat with the chosen
            // friend.
            startActivityForResult(intent, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed result from either activity does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // The chosen User arrives under "user" and goes to ChatActivity without a
                // conversation id. The chat uses code 200, so closing it also reloads the list.
                val user = data!!.getParcelableExtra<User>("user")
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("user", user)
                startActivityForResult(intent, 200)
            }
            // Covers chats opened from the picker and from a list row, so the list reloads after
            // either.
            if (requestCode == 200) {
                requireView().loading.showLoading(true)
                viewModel.getConversations()
            }
        }
    }

    /*
	 * View Model
	 */
    private fun setUpViewModel() {
        viewModel = MessageViewModel()
        // Observers use the fragment as lifecycle owner and are added before init.
        viewModel.conversationLiveData.observe(this, Observer { list ->
            showConversations(list)
        })
        viewModel.conversationNextPageLiveData.observe(this, Observer { list ->
            showNextConversations(list)
        })
        viewModel.searchConversationLiveData.observe(this, Observer { list ->
            showSearchResult(list)
        })
        // Any message ends both the first-load and next-page spinners, so a failed page request
        // does not block further paging.
        viewModel.showMessageLiveData.observe(this, Observer { s ->
            requireView().loading.showLoading(false)
            requireView().mProgressPage.showLoading(false)
            showErrorAlert(s)
        })
        // Runs after the observers are attached, so results posted from here reach them.
        viewModel.init(context)
    }

    /*
    * First Page
    * */
    private fun showConversations(conversationList: ArrayList<Conversation>) {
        requireView().loading.showLoading(false)
        // The first page starts the paging over.
        noMorePages = false
        // Every first page gets a new adapter, so the click handler is set again each time. The
        // row click passes the conversation id along with the user, unlike the friend-picker path.
        requireView().mList.adapter = ConversationAdapter(conversationList)
        (requireView().mList.adapter as ConversationAdapter).onItemClick = { conversation ->
            val user = conversation.user!!
            val conversationId = conversation.id

            // Go
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("user", user)
            intent.putExtra("conversation_id", conversationId)
            startActivityForResult(intent, 200)
        }
    }

    /*
     * Next Page
     */
    private fun showNextConversations(conversationList: ArrayList<Conversation>) {
        // Hiding this spinner lets the scroll listener ask for another page.
        requireView().mProgressPage.showLoading(false)
        if (conversationList.isEmpty()) {
            // An empty page stops further paging until the first page is loaded again.
            noMorePages = true
        } else {
            (requireView().mList.adapter as ConversationAdapter).addList(conversationList)
        }
    }

    /*
   * Search
   */
    private fun showSearchResult(conversationList: ArrayList<Conversation>) {
        requireView().loading.showLoading(false)
        requireView().mProgressPage.showLoading(false)

        val etSearch = requireView().layoutSearch.etSearch
        // The current text is read here rather than the query that was sent.
        val length = etSearch.text.toString().length
        // A result that arrives after the search box was cleared is dropped, so it can't overwrite
        // the full list restored when the text became empty; so is one typed before the first page
        // made the list.
        if (length > 0) {
            (requireView().mList.adapter as? ConversationAdapter)?.updateList(conversationList)
        }
    }


}
