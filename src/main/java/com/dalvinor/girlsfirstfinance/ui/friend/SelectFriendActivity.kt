/*
 * Lets the user pick friends, either as destinations for a sticky situation or as a single
 * conversation partner. Loading is chained: the stored sticky situation is fetched first, and its
 * destinations preselect rows when its type matches the intent's sticky_situation_type. Only after
 * that is the friend list requested and shown. In the default mode, Confirm saves the selected
 * users for that type, and the activity finishes with RESULT_OK on success. With
 * is_from_conversation set, Confirm is hidden and tapping a row returns that user in the result
 * under the key user.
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
import com.dalvinor.girlsfirstfinance.adapters.FriendAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.base.EmptyAdapter
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.sticky_situation_request.StickySituationRequest
import com.dalvinor.girlsfirstfinance.utils.showLoading
import kotlinx.android.synthetic.main.activity_select_friend.*

class SelectFriendActivity : BaseAppActivity() {
    private var adapter: FriendAdapter = FriendAdapter()
    private lateinit var viewModelFriend: FriendViewModel
    private lateinit var viewModelStickySituation: StickySituationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        showBack(getString(R.string.friends))
        setUpAdapter()
        setUpViewModel()
        // Can be null when the extra is absent. It is passed to setStickySituation unchanged.
        val stickySituationType = intent.getStringExtra("sticky_situation_type")
        val isFromConversation = intent.getBooleanExtra("is_from_conversation",false)
        mConfirm.setOnClickListener {
            val listSelected = adapter.getSelectedUsers()
            showProgressDialog()
            viewModelStickySituation.setStickySituation(stickySituationType, listSelected)
        }
        // In conversation mode the sticky situation is still loaded below, because the friend list
        // is requested only from onStickySituationData.
        if (isFromConversation){
            mConfirm.visibility=View.GONE
            adapter.isFromConversation = true
            adapter.onItemClick = {user->
                val intent = Intent()
                intent.putExtra("user",user)
                setResult(Activity.RESULT_OK,intent)
                finish()
            }
        }

        loading.showLoading(true)
        viewModelStickySituation.getStickySituation()
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mList.adapter = adapter
    }

    private fun setUpViewModel() {
        viewModelFriend = FriendViewModel()

        viewModelFriend.userLiveData.observe(this, Observer {
            showFriends(it)
        })

        viewModelFriend.showMessageLiveData.observe(this, Observer {
            hideProgressDialog()
            loading.showLoading(false)
            showErrorAlert(it)
        })

        viewModelFriend.init(this)

        viewModelStickySituation = StickySituationViewModel()

        viewModelStickySituation.stickySituationConfigLiveData.observe(this, Observer {
            onConfigSuccessfully()
        })

        viewModelStickySituation.stickySituationLiveData.observe(this, Observer {
            onStickySituationData(it)
        })

        viewModelStickySituation.showMessageLiveData.observe(this, Observer {
            hideProgressDialog()
            loading.showLoading(false)
            showErrorAlert(it)
        })

        viewModelStickySituation.init(this)
    }

    // Runs for every emission, including null data or empty destinations. Preselection is applied
    // only when the saved type equals the intent's type, and listSelected is set before
    // getMyFriends fills the list. getMyFriends is called in every case, so friends load even when
    // nothing was saved.
    private fun onStickySituationData(stickySituation: StickySituationRequest.StickySituationResponse?) {
        if (stickySituation != null) {
            val destinations = stickySituation.destinations
            if (!destinations.isNullOrEmpty()) {
                val stickySituationType = intent.getStringExtra("sticky_situation_type")
                if (stickySituationType == stickySituation.type) {
                    adapter.listSelected = ArrayList(destinations)
                }
            }
        }
        viewModelFriend.getMyFriends()
    }

    // Runs when the save succeeds. The result Intent carries no extras, only RESULT_OK.
    private fun onConfigSuccessfully() {
        hideProgressDialog()
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    private fun showFriends(listFriend: List<User>) {
        loading.showLoading(false)
        if (!listFriend.isNullOrEmpty()) {
            adapter.updateList(listFriend)
        } else {
            // With no friends, mList's adapter is replaced by an EmptyAdapter, so the
            // FriendAdapter is no longer attached and Confirm would send its current selection.
            mList.adapter = EmptyAdapter("You don't have friends yet")
        }
    }
}
