/*
 * Robolectric tests for the Messages tab of the main activity and for ChatActivity, with messages
 * seeded on the backend through send. One test runs a full round trip: pick a friend, start a chat
 * and send a message, then switch the stored user to the friend and read that message. Others
 * cover paging of the conversation list, with a reload after a chat sends, and conversation search
 * started before the first page arrives. The last covers paging older messages when a chat scrolls
 * to its top. Rows are read through texts and getChildAt, so only rows that are laid out count.
 */
package com.dalvinor.girlsfirstfinance.ui.message

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.befriend
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.message_request.MessageRequest
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.otherUser
import com.dalvinor.girlsfirstfinance.returnTo
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MessagesTest {

    @Before
    fun setUp() = freshBackend()

    /** Main screen with the Messages tab shown; its first page of conversations is requested, not yet shown. */
    private fun messagesTab() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.mMessages
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Sends a plain-text message from one user to the other; both ids must be set, or !! throws.
     */
    private fun send(from: User, to: User, text: String) = APIClient.getClient()
        .sendMessage(MessageRequest.SendMessage(from.id!!, to.id!!, text, "text/plain", "")).await().getOrThrow()

    @Test
    @Config(qualifiers = "h2000dp")
    fun aNewChatWithAFriendSendsAMessageThatTheFriendSees() {
        val bea = otherUser("bea@example.com", "Bea", "Costa")
        val ana = signedInUser()
        befriend(ana, bea)
        val main = messagesTab()
        // The search button opens the friend picker.
        main.findViewById<View>(R.id.mSearch).performClick()
        val pick = main.nextActivity()
        val friends = pick.findViewById<RecyclerView>(R.id.mList)
        idleUntil { friends.texts() == listOf("Bea Costa") }
        friends.getChildAt(0).findViewById<View>(R.id.mCompleteName).performClick()
        assertTrue(pick.isFinishing)
        // Robolectric delivers no activity result by itself, so the picker's result code and
        // intent are passed to the main activity here.
        shadowOf(main).receiveResult(pick.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)

        val chat = main.nextActivity()
        assertEquals("Bea Costa", (chat as ChatActivity).supportActionBar!!.title)
        chat.findViewById<EditText>(R.id.mMessageToSend).setText("Coffee at five?")
        chat.findViewById<View>(R.id.mSend).performClick()
        val bubbles = chat.findViewById<RecyclerView>(R.id.mList)
        idleUntil { bubbles.texts() == listOf("Coffee at five?") }

        // Switches the stored user to the friend, so the next main activity loads the friend's
        // conversations.
        SharedPreferencesManager.setUser(RuntimeEnvironment.getApplication(), bea)
        val beaMain = messagesTab()
        val conversations = beaMain.findViewById<RecyclerView>(R.id.mList)
        // The first row shows the sender's name and then the last message.
        idleUntil { conversations.texts().take(2) == listOf("Ana Silva", "Coffee at five?") }
        conversations.getChildAt(0).performClick()
        val beaChat = beaMain.nextActivity()
        val received = beaChat.findViewById<RecyclerView>(R.id.mList)
        idleUntil { received.texts() == listOf("Coffee at five?") }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun theNextPageOfConversationsIsShownOnce() {
        val ana = signedInUser()
        val names = (1..12).map { "Friend$it Lima" }
        // Twelve users each send one message, which gives twelve conversations and more than one
        // page.
        names.forEachIndexed { i, name -> send(otherUser("f$i@example.com", name.substringBefore(' '), "Lima"), ana, "Hi") }
        val main = messagesTab()
        val list = main.findViewById<RecyclerView>(R.id.mList)
        val pageLoading = main.findViewById<View>(R.id.mProgressPage)
        idleUntil { list.texts().count { it.endsWith(" Lima") } >= 12 && pageLoading.visibility == View.GONE }
        // The newest conversation comes first, so the rows appear in reverse order of sending.
        assertEquals(names.reversed(), list.texts().filter { it.endsWith(" Lima") })

        // The empty third page stops the paging; a chat that sent something reloads the first page
        // on return, and the paging starts over.
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
        idleUntil { pageLoading.visibility == View.GONE }
        (13..22).forEach { send(otherUser("f$it@example.com", "Friend$it", "Lima"), ana, "Hi") }
        list.getChildAt(0).performClick()
        val chat = main.nextActivity() as ChatActivity
        chat.findViewById<EditText>(R.id.mMessageToSend).setText("Hello")
        chat.findViewById<View>(R.id.mSend).performClick()
        // mustUpdate turns true once the chat has sent something.
        idleUntil { chat.mustUpdate }
        chat.returnTo(main)
        // Each check scrolls to the last row to request the next page, until all 22 conversations
        // are loaded.
        idleUntil { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 22 }
    }

    @Test
    fun theSearchShowsTheConversationsWithThatNameAndClearingItShowsThemAll() {
        val bea = otherUser("bea@example.com", "Bea", "Costa")
        val carla = otherUser("carla@example.com", "Carla", "Dias")
        val ana = signedInUser()
        send(bea, ana, "Hello Ana")
        send(carla, ana, "Hi Ana")
        val main = messagesTab()
        val search = main.findViewById<EditText>(R.id.etSearch)
        // before the first page has arrived
        search.setText("be")
        // Clearing the search before the first page arrives must still end with every conversation
        // listed.
        search.setText("")
        val list = main.findViewById<RecyclerView>(R.id.mList)
        idleUntil { list.texts().containsAll(listOf("Bea Costa", "Carla Dias")) }
        search.setText("car")
        idleUntil { !list.texts().contains("Bea Costa") }
        assertTrue(list.texts().contains("Carla Dias"))
        search.setText("")
        // A count of exactly 2 shows that clearing the search did not duplicate the rows.
        idleUntil { list.adapter!!.itemCount == 2 && list.texts().containsAll(listOf("Bea Costa", "Carla Dias")) }
    }

    @Test
    fun scrollingToTheTopOfALongChatBringsItsOlderMessages() {
        val bea = otherUser("bea@example.com", "Bea", "Costa")
        val ana = signedInUser()
        (1..25).forEach { send(bea, ana, "Message $it") }
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java).putExtra("user", bea)).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.mList)
        idleUntil { list.texts().contains("Message 25") }
        // A chat first loads only the newest 10 of the 25 messages.
        assertEquals(10, list.adapter!!.itemCount)

        list.scrollToPosition(0)
        // Reaching the top loads 10 older messages, giving 20.
        idleUntil { list.adapter!!.itemCount == 20 }
        // the message that was at the top stays there, with the older ones above it
        assertEquals(10, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        list.scrollToPosition(0)
        idleUntil { list.adapter!!.itemCount == 25 }
        // A further scroll at the top, with nothing older left, must leave the count at 25 and
        // hide the page spinner.
        list.scrollToPosition(0)
        idleUntil { chat.findViewById<View>(R.id.mProgressPage).visibility == View.GONE }
        assertEquals(25, list.adapter!!.itemCount)
        // The oldest messages end up at the top of the list.
        assertEquals(listOf("Message 1", "Message 2"), list.texts().take(2))
    }
}
