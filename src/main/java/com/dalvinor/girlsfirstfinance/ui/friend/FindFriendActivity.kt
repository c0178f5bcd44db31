/*
 * Lets the user pick users to add as friends from a paged list, with a search box that swaps the
 * list for search results. onCreate sets up the adapter and view model, then requests the first
 * page. The LiveData observers in setUpViewModel send each result to a show method, which hides
 * its spinner and updates the adapter. Scrolling to the end fetches further pages until an empty
 * page sets noMorePages. Confirming sends the selected users; on success the screen returns
 * RESULT_OK and finishes.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.FindFriendAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.showLoading

import kotlinx.android.synthetic.main.activity_find_friend.*
import kotlinx.android.synthetic.main.activity_find_friend.view.*

class FindFriendActivity : BaseAppActivity() {

    private lateinit var viewModel: FriendViewModel
    private var adapter: FindFriendAdapter = FindFriendAdapter()
    // Set once an empty next page arrives and never reset, so paging stops for the rest of this
    // screen's life.
    private var noMorePages = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_friend)
        showBack(getString(R.string.find_a_friend))
        mSearch.visibility = View.GONE
        setUpAdapter()
        setUpViewModel()

        mConfirm.setOnClickListener {
            // Nothing happens when no user is selected, so the progress dialog only appears when a
            // request is actually sent.
            if (adapter.getSelectedUsers().isNullOrEmpty().not()) {
                showProgressDialog()
                viewModel.addFriends(adapter.getSelectedUsers())
            }
        }

        loading.showLoading(true)
        viewModel.getUsers()

        layoutSearch.etSearch.listenerAfterTextChanged {
            // Clearing the query restores the view model's cached list instead of fetching it
            // again.
            if (it.isEmpty()) adapter.updateList(viewModel.listUsers)
            else viewModel.searchUsers(it)
        }
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(this, (RecyclerView.VERTICAL), false)
        mList.adapter = adapter
        // Loads the next page once the last item is visible, unless a search is active
        mList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val q = layoutSearch.etSearch.text.toString()
                // While a query is present the list holds search results, so loading a page here
                // would append unrelated users to them.
                if (q.isNotEmpty()) return
                val layoutManager: LinearLayoutManager =
                    (recyclerView.layoutManager as LinearLayoutManager?)!!
                val totalItemCount: Int = layoutManager.getItemCount()
                val lastItem: Int = layoutManager.findLastVisibleItemPosition()
                val currentTotalCount: Int = mList.adapter!!.itemCount
                // Passes only when the very last row is visible; for example, with 10 items
                // lastItem must be 9.
                if (lastItem == currentTotalCount - 1) {
                    // Fewer than 10 items means the first page was already short, so no further
                    // page is requested.
                    if (!noMorePages && totalItemCount >= 10) {
                        // The page spinner doubles as an in-flight flag: while it is visible,
                        // repeated scroll events don't request the page again.
                        if (mProgressPage.visibility == View.GONE) {
                            mProgressPage.showLoading(true)
                            viewModel.getUsersNextPage()
                        }
                    }
                }
            }
        })
    }

    private fun setUpViewModel() {
        viewModel = FriendViewModel()
        viewModel.userLiveData.observe(this, Observer { showFriends(it) })
        viewModel.userNextPageLiveData
            .observe(this, Observer { showFriendsNextPage(it) })
        viewModel.searchUserLiveData.observe(this, Observer { showSearchResult(it) })
        viewModel.addFriendLiveData.observe(this, Observer { onAddFriendSuccessfully() })
        // Any error clears every progress indicator, including the page spinner, so a later scroll
        // can request the page again.
        viewModel.showMessageLiveData.observe(this, Observer {
            loading.showLoading(false)
            mProgressPage.showLoading(false)
            hideProgressDialog()
            showErrorAlert(it)
        })
        viewModel.init(this)
    }

    private fun onAddFriendSuccessfully() {
        hideProgressDialog()
        // An empty Intent with RESULT_OK tells the starting activity that friends were added.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun showFriends(list: List<User>) {
        loading.showLoading(false)
        adapter.updateList(list)
    }

    private fun showFriendsNextPage(list: List<User>) {
        mProgressPage.showLoading(false)
        if (list.isNullOrEmpty().not()) adapter.addList(list)
        else noMorePages = true
    }

    private fun showSearchResult(list: List<User>) {
        loading.showLoading(false)
        // Results that arrive after the box was cleared are dropped, so they don't overwrite the
        // restored full list.
        if (layoutSearch.etSearch.text.toString().isNotEmpty()) {
            adapter.updateList(list)
        }
    }
}
