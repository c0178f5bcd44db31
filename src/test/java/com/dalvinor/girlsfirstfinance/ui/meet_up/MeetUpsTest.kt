/*
 * Robolectric tests for the meet-up service screen, the meet-up screen reached from the profile
 * and the meet-up detail screen, against a fresh backend. The attend state is changed through the
 * detail button and then read back through MeetUpServicesProxys with attending. The tests also
 * check that a list keeps the detail's change after returnTo, by reopening the same meet-up and
 * reading its button.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpRequest
import com.dalvinor.girlsfirstfinance.data.remote.meetup_request.MeetUpServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.pressOnDetail
import com.dalvinor.girlsfirstfinance.returnTo
import com.dalvinor.girlsfirstfinance.serviceScreen
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.tap
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail.MeetUpDetailActivity
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetUpsTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * Takes page 1 filtered by name; single throws unless exactly one meet-up matches, and !!
     * throws if isAttending is null.
     */
    private fun attending(user: User, name: String): Boolean =
        MeetUpServicesProxys.getMeetUps(MeetUpRequest.Get(user.accessToken, 1, name)).await().getOrThrow().single().isAttending!!

    @Test
    fun theMeetUpServiceShowsItsSpinnerListsAndSearches() {
        signedInUser()
        val screen = openService(R.string.service_meet_up).serviceScreen
        idleUntil { screen.texts().contains("Money Basics Workshop") }

        screen.findViewById<EditText>(R.id.etSearch).setText("clinic")
        // The loading view shows right after typing, before the filtered result arrives.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.loading).visibility)
        idleUntil { !screen.texts().contains("Money Basics Workshop") }
        assertTrue(screen.texts().contains("CV Clinic"))
    }

    @Test
    fun attendAndUnattendReachTheBackendAndTheListKeepsThemOnReturn() {
        val user = signedInUser()
        val main = openService(R.string.service_meet_up)
        idleUntil { main.serviceScreen.texts().contains("Money Basics Workshop") }

        // The button must read attend before the press and unattend after it.
        main.pressOnDetail("Money Basics Workshop", R.id.btnAttend, R.string.attend, R.string.unattend).returnTo(main)
        assertTrue(attending(user, "Money Basics Workshop"))

        // The meet-up is opened again from the same list, so the list must still say it is being
        // attended.
        main.pressOnDetail("Money Basics Workshop", R.id.btnAttend, R.string.unattend, R.string.attend)
        assertFalse(attending(user, "Money Basics Workshop"))
    }

    @Test
    fun theMeetUpScreenFromTheProfileFillsItsGridSearchesAndKeepsWhatTheDetailChanged() {
        signedInUser()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Reaches the meet-up screen through the profile screen's meet-up row rather than through
        // the service list.
        profile.findViewById<View>(R.id.includeMeetUp).performClick()
        val meetUps = profile.nextActivity() as MeetUpActivity
        val grid = meetUps.findViewById<View>(R.id.recyclerView)
        idleUntil { grid.texts().contains("Money Basics Workshop") }

        meetUps.findViewById<EditText>(R.id.etSearch).setText("saving")
        // The search has applied once the row that does not match is gone from the grid.
        idleUntil { !grid.texts().contains("Money Basics Workshop") }
        grid.tap("Saving for Study")
        val detail = meetUps.nextActivity() as MeetUpDetailActivity
        val attend = detail.findViewById<TextView>(R.id.btnAttend)
        attend.performClick()
        idleUntil { attend.text.toString() == meetUps.getString(R.string.unattend) }
        detail.returnTo(meetUps)
        grid.tap("Saving for Study")
        // The detail screen reopened from the grid starts with unattend, so the grid stored the
        // change that the first detail screen made.
        assertEquals(meetUps.getString(R.string.unattend), meetUps.nextActivity().findViewById<TextView>(R.id.btnAttend).text.toString())
    }
}
