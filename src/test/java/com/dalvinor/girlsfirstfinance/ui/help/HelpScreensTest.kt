/*
 * Checks the help menu screen with no backend: its visible text must be exactly the help title
 * followed by the four option labels in order. Every option row must also open its own activity
 * whose action bar is titled with the help string.
 */
package com.dalvinor.girlsfirstfinance.ui.help

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.texts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {

    @Test
    fun editHelpListsTheFourOptionsAndEachOpensItsScreen() {
        val help = Robolectric.buildActivity(EditHelpActivity::class.java).setup().get()
        val options = listOf(R.string.opt_send_my_location, R.string.opt_have_a_friend_call_me,
            R.string.opt_send_text_to_friend, R.string.opt_call_a_friend).map { help.getString(it) }
        // The whole decorView is compared for equality, so any extra visible text on the screen
        // fails this.
        assertEquals(listOf(help.getString(R.string.help)) + options, help.window.decorView.texts())

        val rows = mapOf(
            R.id.include1SendLocation to SendLocationActivity::class.java,
            R.id.include2HaveFriendCallMe to HaveFriendCallActivity::class.java,
            R.id.include3SendText to SendTextActivity::class.java,
            R.id.include4CallFriend to CallActivity::class.java)
        // Every row is clicked on the same help activity, and nextActivity reads the screen that
        // each click started.
        for ((row, screen) in rows) {
            help.findViewById<View>(row).performClick()
            val opened = help.nextActivity() as AppCompatActivity
            assertEquals(screen, opened.javaClass)
            assertEquals(help.getString(R.string.help), opened.supportActionBar!!.title)
        }
    }
}
