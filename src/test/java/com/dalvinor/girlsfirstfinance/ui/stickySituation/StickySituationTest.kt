/*
 * Robolectric tests of the sticky-situation screens. Each test starts from setUp, where the
 * signed-in user ana has two friends, bea and carla. It then drives MainActivity, the friend
 * picker it launches, or StickySituationViewModel, and reads back the sticky-situation
 * configuration the server holds. The private helpers are used in a fixed order: pickFriendsFor
 * opens the picker once its list is filled, row and ticked find a friend's row by its text, and
 * confirmBackTo passes the picker's result back to MainActivity by hand.
 */
package com.dalvinor.girlsfirstfinance.ui.stickySituation

import android.app.Activity
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.befriend
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.sticky_situation_request.StickySituationRequest
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.otherUser
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.friend.StickySituationViewModel
import com.dalvinor.girlsfirstfinance.ui.services.ServicesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickySituationTest {

    /**
     * Set again by setUp before every test, so no test sees users from another; ana's access token
     * is the one every API call here uses.
     */
    private lateinit var ana: User
    private lateinit var bea: User
    private lateinit var carla: User

    @Before
    fun setUp() {
        freshBackend()
        bea = otherUser("bea@example.com", "Bea", "Costa")
        carla = otherUser("carla@example.com", "Carla", "Dias")
        // ana is made after bea and carla and then befriended with both, so every picker in these
        // tests lists Bea Costa and Carla Dias.
        ana = signedInUser()
        befriend(ana, bea)
        befriend(ana, carla)
    }

    /**
     * Searches only the child views the RecyclerView has laid out at this moment, so a row
     * scrolled off screen is not found; first throws NoSuchElementException when no laid-out row
     * shows the text.
     */
    private fun RecyclerView.row(text: String): View =
        (0 until childCount).map { getChildAt(it) }.first { it.texts().contains(text) }

    /** Taps the option, follows it to the friend picker and waits for the friends to show. */
    private fun MainActivity.pickFriendsFor(option: Int): Activity {
        findViewById<View>(option).performClick()
        val pick = nextActivity()
        // The list can still be empty when the picker starts, so the helper waits until Carla Dias
        // shows; returning earlier would make row() and ticked() throw.
        idleUntil { pick.findViewById<RecyclerView>(R.id.mList).texts().contains("Carla Dias") }
        return pick
    }

    private fun Activity.confirmBackTo(main: MainActivity) {
        findViewById<View>(R.id.mConfirm).performClick()
        // Waits until the picker has finished, so its result code and result intent are set before
        // they are read below.
        idleUntil { isFinishing }
        // Robolectric does not pass a finished activity's result to the one that started it, so it
        // is handed to MainActivity here, with the picker's own intent as the request it answers.
        shadowOf(main).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
        // Runs everything MainActivity posted to the main looper while handling the result, so
        // that work is done before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the checkbox in the row that shows name; like row, it throws when that row is not laid
     * out.
     */
    private fun Activity.ticked(name: String) =
        findViewById<RecyclerView>(R.id.mList).row(name).findViewById<CheckBox>(R.id.mCompleteName).isChecked

    /**
     * Asks the server again on every call, so each assert sees what was saved; getOrThrow rethrows
     * a failed call and fails the test.
     */
    private fun config() = APIClient.getClient().getStickySituationConfig(ana.accessToken).await().getOrThrow()

    @Test
    fun theChosenOptionAndFriendsAreKeptAndShownNextTime() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openService(R.string.service_sticky_situation, main)
        val pick = main.pickFriendsFor(R.id.mSendMsg)
        // Only Carla is ticked, so the saved destinations must be exactly her id, and Bea must be
        // unticked when the picker opens again.
        pick.findViewById<RecyclerView>(R.id.mList).row("Carla Dias").findViewById<View>(R.id.mCompleteName).performClick()
        pick.confirmBackTo(main)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentPlace) is ServicesFragment)
        assertEquals(StickySituationRequest.TYPE_SEND_MESSAGE, config().type)
        assertEquals(listOf(carla.id), config().destinations!!.map { it.id })

        // Opening the service a second time must restore the saved choice: the send-message option
        // is checked and Carla is ticked in a new picker.
        openService(R.string.service_sticky_situation, main)
        assertTrue(main.findViewById<RadioButton>(R.id.mSendMsg).isChecked)
        val again = main.pickFriendsFor(R.id.mSendMsg)
        assertTrue(again.ticked("Carla Dias"))
        assertFalse(again.ticked("Bea Costa"))
    }

    @Test
    fun panicModesLocationReachesTheServerForTheChosenFriends() {
        // The configuration is saved straight through the API rather than through the screens,
        // with both friends' ids sent as strings.
        APIClient.getClient().setStickySituationConfig(StickySituationRequest.StickySituationConfig(
            ana.accessToken, StickySituationRequest.TYPE_SEND_LOCATION, listOf("${bea.id}", "${carla.id}"))).await().getOrThrow()
        // init gets the application before registerStickySituation is called.
        val viewModel = StickySituationViewModel().apply { init(RuntimeEnvironment.getApplication()) }
        viewModel.registerStickySituation(Location("gps").apply { latitude = 38.72; longitude = -9.14 })
        // The result arrives later, so the test waits for either LiveData to get a value; the
        // assert then requires that the value came from registerStickySituationLiveData, with no
        // message shown.
        idleUntil { viewModel.registerStickySituationLiveData.value != null || viewModel.showMessageLiveData.value != null }
        assertNull(viewModel.showMessageLiveData.value)
    }

    @Test
    fun ticksMadeByHandSurviveScrollingInTheFriendPicker() {
        (1..8).forEach { befriend(ana, otherUser("f$it@example.com", "Friend$it", "Lima")) }
        // Bea is saved as the only call destination, so the picker has to open with her ticked, as
        // checked below.
        APIClient.getClient().setStickySituationConfig(StickySituationRequest.StickySituationConfig(
            ana.accessToken, StickySituationRequest.TYPE_CALL, listOf("${bea.id}"))).await().getOrThrow()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openService(R.string.service_sticky_situation, main)
        val pick = main.pickFriendsFor(R.id.mCallAFriend)
        val list = pick.findViewById<RecyclerView>(R.id.mList)
        assertTrue(pick.ticked("Bea Costa"))
        // Bea is unticked and Carla ticked by hand; until confirm, these changes live only in the
        // picker.
        list.row("Bea Costa").findViewById<View>(R.id.mCompleteName).performClick()
        list.row("Carla Dias").findViewById<View>(R.id.mCompleteName).performClick()

        // The wait below ends only once Carla's row is no longer laid out, so scrolling back
        // rebinds her row, which is when ticks kept only in the views would be lost.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil { !list.texts().contains("Carla Dias") }
        list.scrollToPosition(0)
        idleUntil { list.texts().contains("Carla Dias") }
        assertTrue(pick.ticked("Carla Dias"))
        assertFalse(pick.ticked("Bea Costa"))
        pick.confirmBackTo(main)
        // The server gets the ticks made by hand, not the configuration saved earlier: only Carla.
        assertEquals(listOf(carla.id), config().destinations!!.map { it.id })
    }
}
