/*
 * Checks where the launcher sends the user. SplashActivity is set up, three seconds of main-looper
 * time let its routing run, and the activity it started is built through nextActivity. With seed
 * data and no stored user, that activity is the tutorial. With a stored user it is MainActivity,
 * whose home list must fill from the backend. A further test checks the Play services availability
 * answer on this host.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.os.Looper
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.start.SplashActivity
import com.dalvinor.girlsfirstfinance.ui.start.TutorialActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * idleFor moves Robolectric's clock forward, so a delayed route fires. If routing takes longer
     * than three seconds, nextActivity fails with "nothing was started".
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }.nextActivity()

    @Test
    fun withNoStoredUserTheLauncherLeadsToTheTutorial() {
        assertTrue(launch() is TutorialActivity)
    }

    @Test
    fun googlesAvailabilityCheckFindsTheAppsPlayServicesVersion() {
        // With no version tag in the manifest the check throws; here it answers that this host has
        // no usable Play services app.
        assertNotEquals(ConnectionResult.SUCCESS,
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()))
    }

    @Test
    @Config(qualifiers = "h2000dp")
    fun aSignedInUserLandsOnHomeWithJobsMeetUpsAndServices() {
        signedInUser()
        val main = launch() as MainActivity
        val home = main.findViewById<android.view.View>(com.dalvinor.girlsfirstfinance.R.id.fragmentPlace)
        // The job title arrives only from the backend, so waiting for it means the list is filled.
        // The later checks use one snapshot and print it on failure.
        idleUntil { home.texts().contains("Junior Accountant") }
        val shown = home.texts()
        assertTrue(shown.toString(), shown.contains("Money Basics Workshop"))
        assertTrue(shown.toString(), shown.contains(main.getString(com.dalvinor.girlsfirstfinance.R.string.service_talk_it_through)))
    }
}
