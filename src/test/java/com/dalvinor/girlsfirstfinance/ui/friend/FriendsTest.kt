/*
 * Robolectric tests for the friends screens, reached from the main activity's Profile tab, that
 * check each outcome against the backend through APIClient. Each test starts from freshBackend,
 * creates the other users and then the signed-in one, and opens the profile through a touch on the
 * avatar. The test clicks through to the next activity and gives idleUntil a check on the list
 * texts before it asserts anything. One test covers searching and proposing friendship, and the
 * other seeds proposals through the API and then accepts and rejects them in the UI.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.friend_request.FriendRequest
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.otherUser
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FriendsTest {

    /**
     * Runs before every test, so no users or proposals carry over from one test to the next.
     */
    @Before
    fun setUp() = freshBackend()

    /** Main screen after a short tap on the bottom avatar, which shows the Profile tab. */
    private fun profile() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        val avatar = findViewById<View>(R.id.ivProfileItemBN)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Both events use down time 0 and event time 0, so the avatar sees a zero-length
            // press, which is a short tap and not a long press.
            avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        // Drains the main looper so the Profile tab's views exist before the caller looks them up.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Scans only the attached children, so the row must be laid out; first throws
     * NoSuchElementException when no child's texts contain the text.
     */
    private fun RecyclerView.row(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(text) }

    @Test
    fun findFriendsSearchesTheUsersAndProposesFriendshipToTheTickedOnes() {
        val bea = otherUser("bea@example.com", "Bea", "Costa")
        otherUser("carla@example.com", "Carla", "Dias")
        val ana = signedInUser()
        val main = profile()
        main.findViewById<View>(R.id.mFindFriend).performClick()
        val find = main.nextActivity()
        val list = find.findViewById<RecyclerView>(R.id.mList)
        // The exact match shows that the list holds only the other users, sorted by name, and
        // never the signed-in user.
        idleUntil { list.texts() == listOf("Bea Costa", "Carla Dias") }

        val search = find.findViewById<EditText>(R.id.etSearch)
        // The lowercase "dias" still keeps the matching row, so the search ignores case.
        search.setText("dias")
        idleUntil { list.texts() == listOf("Carla Dias") }
        search.setText("")
        idleUntil { list.texts() == listOf("Bea Costa", "Carla Dias") }

        // Clicking the name on the row ticks that user.
        list.row("Bea Costa").findViewById<View>(R.id.mCompleteName).performClick()
        find.findViewById<View>(R.id.mConfirm).performClick()
        // The backend is queried only once confirming has finished the activity.
        idleUntil { find.isFinishing }
        val sent = APIClient.getClient().getSentFriendshipProposals(ana.accessToken).await().getOrThrow()
        // Only the ticked user appears among the sent proposals, not every listed user.
        assertEquals(listOf(bea.id), sent.map { it.id })
    }

    @Test
    fun proposalsListSentAndReceivedAndAcceptOrRejectOnTheBackend() {
        val bea = otherUser("bea@example.com", "Bea", "Costa")
        val carla = otherUser("carla@example.com", "Carla", "Dias")
        val dora = otherUser("dora@example.com", "Dora", "Reis")
        val ana = signedInUser()
        val api = APIClient.getClient()
        // The first argument is the sender's token and the second is the receiver's id, so the
        // signed-in user receives two proposals here and sends the third.
        api.addFriend(FriendRequest.Friend(bea.accessToken, "${ana.id}")).await().getOrThrow()
        api.addFriend(FriendRequest.Friend(carla.accessToken, "${ana.id}")).await().getOrThrow()
        api.addFriend(FriendRequest.Friend(ana.accessToken, "${dora.id}")).await().getOrThrow()

        val main = profile()
        main.findViewById<View>(R.id.mFriendshipProposal).performClick()
        val proposals = main.nextActivity()
        val list = proposals.findViewById<RecyclerView>(R.id.mList)
        // The first tab lists the proposals the signed-in user sent.
        idleUntil { list.texts() == listOf("Dora Reis") }

        val tabs = proposals.findViewById<TabLayout>(R.id.mTabLayout)
        // Tab index 1 holds the received proposals; containsAll is used because the test sets no
        // order on them.
        tabs.selectTab(tabs.getTabAt(1))
        idleUntil { list.texts().containsAll(listOf("Bea Costa", "Carla Dias")) }
        list.row("Bea Costa").findViewById<View>(R.id.mAccept).performClick()
        idleUntil { !list.texts().contains("Bea Costa") }
        list.row("Carla Dias").findViewById<View>(R.id.mReject).performClick()
        // Drains the looper so the reject confirmation dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { list.adapter!!.itemCount == 0 }

        idleUntil { api.getReceivedFriendshipProposals(ana.accessToken).await().getOrThrow().isEmpty() }
        // Only the accepted proposal becomes a friendship; the rejected one leaves no friend
        // behind.
        assertEquals(listOf(bea.id), api.getFriends(ana.accessToken).await().getOrThrow().map { it.id })
    }
}
