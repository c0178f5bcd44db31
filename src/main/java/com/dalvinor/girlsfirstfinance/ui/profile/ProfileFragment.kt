/*
 * Shows the profile screen with links to finding friends, friendship proposals and logout.
 * onViewCreated builds the view model before wiring the taps, so its LiveData observers are in
 * place before any logout can start. Logout runs only after the user confirms a dialog: a progress
 * dialog is shown and the view model calls the API. Then logoutLiveData leads to the sign-in
 * screen, or showMessageLiveData hides the progress and shows an error alert.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppFragment
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.ui.friend.FindFriendActivity
import com.dalvinor.girlsfirstfinance.ui.friend.FriendshipProposalActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity

class ProfileFragment : BaseAppFragment() {
    /**
     * Created directly in setUpViewModel, not through a provider, so each view creation makes a
     * new instance.
     */
    lateinit var viewModel: ProfileViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViewModel()
        requireView().findViewById<TextView>(R.id.mFindFriend).setOnClickListener {
            startActivity(Intent(context, FindFriendActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mFriendshipProposal).setOnClickListener {
            startActivity(Intent(context, FriendshipProposalActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mLogout).setOnClickListener {
            AppDialog.showDialog(context,
                getString(R.string.app_name),
                "Are you sure you want to logout?",
                "Logout") {
                showProgressDialog()
                viewModel.logout()
            }
        }
    }

    private fun setUpViewModel() {
        viewModel = ProfileViewModel()
        // The fragment is the lifecycle owner here, so values are delivered only while it is at
        // least started.
        viewModel.logoutLiveData.observe(this) {
            logoutSuccessfully()
        }

        viewModel.showMessageLiveData.observe(this) {
            hideProgressDialog()
            showErrorAlert(it)
        }
        viewModel.init(context)
    }

    private fun logoutSuccessfully() {
        hideProgressDialog()
        val intent = Intent(context, SignInActivity::class.java)
        // Clearing the task leaves sign-in as the only activity, so back cannot return to
        // signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivity(intent)
    }
}
