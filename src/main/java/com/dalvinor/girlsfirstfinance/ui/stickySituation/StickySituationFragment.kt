/*
 * Shows three choices for what to do in a sticky situation and ticks the one saved earlier. The
 * saved text is compared with three string resources to decide which choice to tick. Tapping a
 * choice saves its label text, then opens the friend picker with a type extra. When the picker
 * returns RESULT_OK for request 100, the fragment calls back navigation on its activity.
 */
package com.dalvinor.girlsfirstfinance.ui.stickySituation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.friend.SelectFriendActivity
import kotlinx.android.synthetic.main.fragment_sticky_situation.*

class StickySituationFragment : BaseServiceFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticky_situation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved value is the tapped widget's displayed text, so a choice is ticked again only
        // while that text still equals its string resource; any other value leaves all three
        // unticked.
        if (!SharedPreferencesManager.getStickySituation(context).isNullOrEmpty()) {
            val savedStickySituation = SharedPreferencesManager.getStickySituation(context)
            if (savedStickySituation == getString(R.string.send_my_location_to_a_friend))
                mSendLocation.isChecked = true
            else if (savedStickySituation == getString(R.string.send_a_text_to_a_friend_that_says_please_call_me))
                mSendMsg.isChecked = true
            else if (savedStickySituation == getString(R.string.call_a_friend))
                mCallAFriend.isChecked = true
        }

        // Each listener saves before opening the picker, so the choice stays stored even if the
        // picker is cancelled.
        mSendLocation.setOnClickListener {
            SharedPreferencesManager.saveStickySituation(mSendLocation.text.toString(), context)
            openFriendScreen("send_location")
        }
        mSendMsg.setOnClickListener {
            SharedPreferencesManager.saveStickySituation(mSendMsg.text.toString(), context)
            openFriendScreen("send_message")
        }
        mCallAFriend.setOnClickListener {
            SharedPreferencesManager.saveStickySituation(mCallAFriend.text.toString(), context)
            openFriendScreen("call")
        }
    }

    private fun openFriendScreen(type: String) {
        val intent = Intent(context, SelectFriendActivity::class.java)
        // The extra carries one of "send_location", "send_message" or "call", set by the three
        // listeners above.
        intent.putExtra("sticky_situation_type", type)
        // Request code 100 must match the check in onActivityResult, or a successful pick will not
        // close this screen.
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick fails the RESULT_OK check, so the user stays on this screen and can
        // choose again.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            activity!!.onBackPressed()
        }
    }
}
