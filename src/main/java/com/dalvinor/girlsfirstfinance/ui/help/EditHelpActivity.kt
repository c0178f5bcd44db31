/*
 * Shows a help menu of four option rows and opens a different help activity when one is tapped.
 * Each row is an included layout with its own tvTitle. onCreate inflates the layout, sets the
 * toolbar, fills the four titles through setLayout, and then registers this activity as the click
 * listener for every row. onClick matches the tapped view's id against the rows and starts the
 * matching activity. The companion object holds an Int constant and several string keys.
 */
package com.dalvinor.girlsfirstfinance.ui.help

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.setToolbar

class EditHelpActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_help)

        // The toolbar has to be installed as the support action bar first; before that
        // supportActionBar is null and the run block would be skipped.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setToolbar(getString(R.string.help), R.drawable.ic_back)
        }

        setLayout()

        findViewById<View>(R.id.include1SendLocation).setOnClickListener(this)
        findViewById<View>(R.id.include2HaveFriendCallMe).setOnClickListener(this)
        findViewById<View>(R.id.include3SendText).setOnClickListener(this)
        findViewById<View>(R.id.include4CallFriend).setOnClickListener(this)
    }

    private fun setLayout() {
        // Inside apply, findViewById is called on the row view, not on the activity, so each
        // tvTitle lookup finds only that row's child even though all four rows use the same child
        // id.
        findViewById<View>(R.id.include1SendLocation).apply {
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.opt_send_my_location)
        }

        findViewById<View>(R.id.include2HaveFriendCallMe).apply {
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.opt_have_a_friend_call_me)
        }

        findViewById<View>(R.id.include3SendText).apply {
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.opt_send_text_to_friend)
        }

        findViewById<View>(R.id.include4CallFriend).apply {
            findViewById<AppCompatTextView>(R.id.tvTitle).text = getString(R.string.opt_call_a_friend)
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id

        // Each branch looks up its row again and compares ids. For example, a tap on
        // include3SendText builds an Intent for SendTextActivity, while a null view or an
        // unmatched id falls to else and gives a null intent.
        val intent = when(id) {
            findViewById<View>(R.id.include1SendLocation).id ->
                Intent(this, SendLocationActivity::class.java)

            findViewById<View>(R.id.include2HaveFriendCallMe).id ->
                Intent(this, HaveFriendCallActivity::class.java)

            findViewById<View>(R.id.include3SendText).id ->
                Intent(this, SendTextActivity::class.java)

            findViewById<View>(R.id.include4CallFriend).id ->
                Intent(this, CallActivity::class.java)

            else -> {
                IllegalArgumentException("Id from onClick implementation not found")
                null
            }
        }
        // When no branch matched, the intent is null and no activity is started.
        intent?.let { startActivity(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        const val FOR_RESULT = 111
        const val ARGS_HELP = "bundleHelp"
        const val OPTION_HELP = "optionHelp"
        const val NAME_FRIEND = "nameF"
        const val PHONE_FRIEND = "phoneF"
    }
}
