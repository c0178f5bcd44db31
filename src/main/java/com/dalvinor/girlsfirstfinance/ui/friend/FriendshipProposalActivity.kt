/*
 * Shows friendship proposals in two tabs and lets the user accept or reject each one. Selecting a
 * tab sets the adapter's isSent flag and asks FriendViewModel for the matching list, which arrives
 * through friendshipProposalLiveData and replaces the adapter contents. Row callbacks send accept
 * or reject requests and remove the row locally right away, without waiting for a reply. Errors
 * from showMessageLiveData clear both loading indicators and show an alert.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.FriendshipProposalAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.utils.showLoading
import kotlinx.android.synthetic.main.activity_friendship_proposal.*

class FriendshipProposalActivity : BaseAppActivity() {
    private lateinit var viewModel: FriendViewModel
    private var adapter: FriendshipProposalAdapter = FriendshipProposalAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friendship_proposal)
        showBack(getString(R.string.friendship_proposal))
        setUpViewModel()
        setUpAdapter()
        // Only tab positions 0 and 1 are handled. Position 0 requests proposals with true and
        // position 1 with false, and isSent is set to the same value so the rows match the list
        // being loaded.
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    adapter.isSent = true
                    viewModel.getFriendshipProposal(true)
                }
                if (tab.position == 1) {
                    adapter.isSent = false
                    viewModel.getFriendshipProposal(false)
                }
            }
        })
        // Loads the same list as tab position 0, so the screen has data before any tab is touched.
        loading.showLoading(true)
        viewModel.getFriendshipProposal(true)
    }

    private fun setUpViewModel() {
        viewModel = FriendViewModel()

        viewModel.friendshipProposalLiveData.observe(this, Observer {
            onSuccess(it)
        })

        viewModel.acceptFriendLiveData.observe(this, Observer {
            onSuccessAcceptReject()
        })

        viewModel.rejectFriendLiveData.observe(this, Observer {
            onSuccessAcceptReject()
        })

        viewModel.showMessageLiveData.observe(this, Observer {
            loading.showLoading(false)
            hideProgressDialog()
            showErrorAlert(it)
        })

        // All observers are attached before init(this) is called.
        viewModel.init(this)
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter.onAccept = { user, position ->
            acceptProposal(user, position)
        }
        adapter.onReject = { user, position ->
            rejectProposal(user, position)
        }
        mList.adapter = adapter
    }

    private fun onSuccess(proposals: List<User>) {
        loading.showLoading(false)
        adapter.updateList(proposals)
    }

    private fun onSuccessAcceptReject() {
    }

    // Throws if friend.id is null. The row is removed as soon as the request is sent and the list
    // is not reloaded, so a failed request only shows an error alert while the row stays gone.
    private fun acceptProposal(friend: User, position: Int) {
        viewModel.acceptFriend(friend.id!!.toString())
        adapter.removeItem(position)
        Toast.makeText(this, "Now you and ${friend.firstname} are friends", Toast.LENGTH_SHORT).show()
    }

    // Unlike accept, reject asks for confirmation first. The request and the row removal happen
    // only in the dialog's onClick, using the position captured when the row was tapped.
    private fun rejectProposal(friend: User, position: Int) {
        AppDialog.showDialog(this, getString(R.string.app_name),
                "Are you sure you want to reject proposal?", "Reject",
                object : AppDialog.ConfirmListener {
                    override fun onClick() {
                        viewModel.rejectFriend(friend.id!!.toString())
                        adapter.removeItem(position)
                    }
                })
    }
}
