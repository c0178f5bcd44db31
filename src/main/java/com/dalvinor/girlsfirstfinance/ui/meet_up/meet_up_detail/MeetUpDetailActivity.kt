/*
 * Shows one meet-up passed in the intent and lets the user attend or unattend it. onCreate reads
 * the parcelable, wires a fresh MeetUpDetailViewModel and fills the views. After that, each state
 * update toggles the progress dialog, flips the button on a success code and shows a generic error
 * message. The button's label, its click action and meetUp.isAttending always change together, and
 * finish hands the possibly changed meetUp back to the caller.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.loadImage

class MeetUpDetailActivity : BaseAppActivity() {

    private lateinit var viewModel: MeetUpDetailViewModel

    var meetUp: MeetUp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meet_up_detail)
        // Without this extra the screen has nothing to show, so it closes at once.
        meetUp = intent.getParcelableExtra("ARG_MEET_UP")
        meetUp?.let { meetUp ->
            showBack(title = meetUp.name)
            setUpViewModel()
            setMeetUpInfo(meetUp)
        } ?: run {
            finish()
            return
        }
    }

    private fun setUpViewModel() {
        val factory = com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail.ViewModelFactory(
            application )
        // create is called directly rather than through a ViewModelProvider, so each activity
        // instance gets its own new view model.
        viewModel = factory.create(MeetUpDetailViewModel::class.java)

        viewModel.stateView.observe(this, Observer { viewState -> update(viewState)})
    }

    private fun update(state: MeetUpDetailState) {
        if (state.loading) showProgressDialog()
        else hideProgressDialog()

        checkResultRequest(state.request)
        checkError(state.error)
    }

    private fun checkResultRequest(request: Pair<Int, Any?>?) {
        // The result half is unused, and both success codes carry null.
        request?.let {(requestID, result )->
            when (requestID) {
                // Attending succeeded, so the button now offers unattending.
                MeetUpDetailViewModel.ATTEND_MU_SUCCESS -> setButtonToAttendUnattend(false)

                MeetUpDetailViewModel.UNATTEND_MU_SUCCESS -> setButtonToAttendUnattend(true)

            }
        }
    }

    // toAttend: the button offers attending; otherwise it offers unattending
    private fun setButtonToAttendUnattend(toAttend: Boolean) {
        if (toAttend) {
            findViewById<AppCompatButton>(R.id.btnAttend).text = getString(R.string.attend)
            findViewById<AppCompatButton>(R.id.btnAttend).setOnClickListener {
                viewModel.attendMeetUp(meetUp!!.id!!)
            }
            meetUp!!.isAttending = false
        } else {
            findViewById<AppCompatButton>(R.id.btnAttend).text = getString(R.string.unattend)
            findViewById<AppCompatButton>(R.id.btnAttend).setOnClickListener {
                viewModel.unattendMeetUp(meetUp!!.id!!)
            }
            meetUp!!.isAttending = true
        }
    }

    private fun checkError(error: String?) {
        error?.let {
            // The error text itself is not shown, and any non-null error gives the same message.
            DisplayMessage(findViewById<LinearLayout>(R.id.containerLayout)).shortMessage(getString(R.string.text_error_problem))
        }
    }

    private fun setMeetUpInfo(meetUp: MeetUp) {
        findViewById<TextView>(R.id.tvLocation).text = meetUp.addressName
        findViewById<TextView>(R.id.tvDate).text =
            DateUtils().convertDateWithSuffix(meetUp.date, "yyyy-MM-dd")
        findViewById<TextView>(R.id.tvName).text = meetUp.name
        findViewById<ImageView>(R.id.ivPicture).loadImage(meetUp.picture)
        findViewById<TextView>(R.id.tvDescription).text = meetUp.description
        // Example: isAttending true gives toAttend false, so the button reads unattend and a click
        // calls unattendMeetUp. isAttending must be non-null here.
        setButtonToAttendUnattend(!meetUp.isAttending!!)
    }

    override fun finish() {
        // This runs on every close, including when meetUp is null, so the caller reads the current
        // attendance under meet_up.
        intent.putExtra("meet_up", meetUp)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

}
