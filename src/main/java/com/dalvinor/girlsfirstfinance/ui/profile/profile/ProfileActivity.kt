/*
 * The profile screen shows the stored user's greeting, email and picture, four menu rows that open
 * other screens, a settings link and a logout action. onCreate fills the header and rows from
 * SharedPreferencesManager, then builds ProfileViewModel and observes its ProfileState, so
 * loading, errors and logout reach the screen only through update. Logout sends the stored user's
 * access token to the view model. When a state arrives with logout set, the activity starts
 * SignInActivity in a cleared task. The edit-profile row is launched for a result, while the other
 * rows use a plain startActivity.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.meet_up.MeetUpActivity
import com.dalvinor.girlsfirstfinance.ui.profile.FinancialToolsActivity
import com.dalvinor.girlsfirstfinance.ui.profile.SettingsActivity
import com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile.EditMyProfileActivity
import com.dalvinor.girlsfirstfinance.ui.services.CategoryServicesActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture
import com.dalvinor.girlsfirstfinance.utils.showLoading

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * Request code passed with the edit-profile launch so that its result can be told apart
         * from other results.
         */
        private const val RESULT_EDIT_PROFILE = 1
    }

    private lateinit var profileViewModel: ProfileViewModel
    // Set by the second when in onClick for the plain-launch rows and started right after, so it
    // holds the last launched intent between clicks.
    private lateinit var intentClick: Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because the synthetic view properties and findViewById used below
        // resolve against this layout.
        setContentView(R.layout.activity_profile)
        setToolbar()
        setLayout()
        setUpViewModel()

        // The four rows and settings share this activity's onClick, while logout gets its own
        // lambda.
        includeMyProfile.setOnClickListener(this)
        includeFinancialTools.setOnClickListener(this)
        includeServices.setOnClickListener(this)
        includeMeetUp.setOnClickListener(this)
        tvSettings.setOnClickListener(this)
        tvLogout.setOnClickListener {
            // Only the access token is sent, so the view model's deviceToken stays at its null
            // default.
            profileViewModel.logout(
                SharedPreferencesManager.getUser(this)!!.accessToken
            )
        }
    }

    private fun setToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = getString(R.string.profile)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
    }

    private fun setUpViewModel() {
        profileViewModel = ViewModelFactory(application).create(ProfileViewModel::class.java)
        // Each emitted ProfileState goes to update, and null values are skipped.
        profileViewModel.stateView.observe(this, Observer {
            it?.let { update(it) }
        })
    }

    override fun onClick(v: View?) {
        // Edit profile is handled alone because it needs startActivityForResult, and the return
        // keeps it from reaching the startActivity below.
        when (v?.id) {
            includeMyProfile.id -> {
                startActivityForResult(
                    Intent(this, EditMyProfileActivity::class.java),
                    RESULT_EDIT_PROFILE
                )
                return
            }
        }
        when (v?.id) {
            includeFinancialTools.id -> intentClick = Intent(this, FinancialToolsActivity::class.java)
            includeServices.id -> intentClick = Intent(this, CategoryServicesActivity::class.java)
            includeMeetUp.id -> intentClick = Intent(this, MeetUpActivity::class.java)
            tvSettings.id -> intentClick = Intent(this, SettingsActivity::class.java)
        }
        startActivity(intentClick)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Each row is an included layout that reuses the child ids ivIcon, tvTitle and tvExtraText, so
    // findViewById on the include picks that row's own views. Only My profile gets extra text.
    private fun setLayout() {
        setOption(
            includeMyProfile.findViewById(R.id.ivIcon),
            includeMyProfile.findViewById(R.id.tvTitle),
            includeMyProfile.findViewById(R.id.tvExtraText),
            getString(R.string.my_profile),
            R.drawable.ic_navigate_profile,
            getString(R.string.incomplete)
        )

        setOption(
            includeFinancialTools.findViewById(R.id.ivIcon),
            includeFinancialTools.findViewById(R.id.tvTitle),
            includeFinancialTools.findViewById(R.id.tvExtraText),
            getString(R.string.financial_tools),
            R.drawable.ic_navigate_cash,
            null
        )

        setOption(
            includeServices.findViewById(R.id.ivIcon),
            includeServices.findViewById(R.id.tvTitle),
            includeServices.findViewById(R.id.tvExtraText),
            getString(R.string.services),
            R.drawable.ic_navigate_paper,
            null
        )

        setOption(
            includeMeetUp.findViewById(R.id.ivIcon),
            includeMeetUp.findViewById(R.id.tvTitle),
            includeMeetUp.findViewById(R.id.tvExtraText),
            getString(R.string.meet_up),
            R.drawable.ic_navigate_social,
            null
        )

        val user = SharedPreferencesManager.getUser(this)
        // With no stored user, firstname is null, and the template prints the text null after the
        // greeting.
        tvName.text = "${getString(R.string.hello)}, ${user?.firstname}"
        tvEmail.text = user?.email
        // Clips the picture to the view's outline, for example a round background shape.
        ivProfile.clipToOutline = true
        ivProfile.loadProfilePicture(user?.profilePicture)
    }

    private fun setOption(
        ivIcon: ImageView,
        tvTitle: TextView,
        tvExtraText: TextView,
        title: String,
        icon: Int,
        extraText: String?
    ) {
        ivIcon.setImageResource(icon)
        tvTitle.text = title
        // Null extra text becomes an empty string, so the three rows without a note show nothing
        // there.
        tvExtraText.text = extraText ?: ""
    }

    // Each emitted state is applied in full. The loading flag toggles the logout spinner against
    // bottomLayout, a non-null error shows a short message in containerLayout, and logout opens
    // sign-in.
    private fun update(state: ProfileState) {
        loadingLogout.showLoading(state.loading, bottomLayout)
        if (state.error != null) DisplayMessage(containerLayout).shortMessage(state.error)
        if (state.logout) {
            startActivity(Intent(this, SignInActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK removes this activity and the rest of its
                // task, so back does not return to the profile after logout.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
    }

    // Coming back from another screen, such as edit profile, reloads the name and the picture.
    // The email keeps its onCreate value.
    override fun onRestart() {
        super.onRestart()
        val user = SharedPreferencesManager.getUser(this)
        tvName.text = "${getString(R.string.hello)}, ${user?.firstname}"
        ivProfile.loadProfilePicture(user?.profilePicture)
    }
}
