/*
 * Robolectric test that opens WellnessWarriorActivity with the first wellness warrior the API
 * returns for latitude 51.5 and longitude -0.13. It checks the name and description the screen
 * shows, then checks that tapping the contact view asks to start a dial intent.
 */
package com.dalvinor.girlsfirstfinance.ui.talkItThrough

import android.content.Intent
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.signedInUser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WellnessWarriorActivityTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun aWellnessWarriorShowsHerProfileAndHerNumberOpensTheDialler() {
        val user = signedInUser()
        // first() throws when the list is empty, which fails the test before the screen is built.
        val nearest = APIClient.getClient().getWellnessWarriors(user.accessToken, 51.5, -0.13).await().getOrThrow().first()
        val intent = Intent(RuntimeEnvironment.getApplication(), WellnessWarriorActivity::class.java)
            .putExtra("wellness_warrior", nearest)
        val screen = Robolectric.buildActivity(WellnessWarriorActivity::class.java, intent).setup().get()
        assertEquals("Sofia Rossi", screen.findViewById<TextView>(R.id.mCompleteName).text.toString())
        assertEquals("Peer supporter and youth worker.", screen.findViewById<TextView>(R.id.mDescription).text.toString())

        screen.findViewById<android.view.View>(R.id.mContact).performClick()
        // Under Robolectric no dialler runs; nextStartedActivity is the intent the click asked to
        // start, so the test checks its action and the part of its data after the scheme.
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+10000000002", dial.data!!.schemeSpecificPart)
    }
}
