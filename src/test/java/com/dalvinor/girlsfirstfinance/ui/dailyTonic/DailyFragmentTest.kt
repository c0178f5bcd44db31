/*
 * Opens the Daily Tonic service screen from MainActivity's home fragment and checks that tapping a
 * listed dose starts a view intent for its link.
 */
package com.dalvinor.girlsfirstfinance.ui.dailyTonic

import android.content.Intent
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.serviceScreen
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.tap
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DailyFragmentTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun theDailyTonicListsTheDosesAndATapOpensItsLink() {
        signedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.findFragmentById(R.id.fragmentPlace)!!
        // openServiceScreen is called directly with a ServiceItem built from the service's name,
        // rather than by tapping through the services list.
        main.openServiceScreen(ServiceItem(main.getString(R.string.service_daily_tonic), 0, ""), home)
        // The wait ends when one dose title appears, so the list has loaded before another dose is
        // tapped.
        idleUntil { main.serviceScreen.texts().contains("Track every coin") }

        main.serviceScreen.tap("Pay yourself first")
        // Robolectric records the started activity instead of launching it, so its action and data
        // can be read here.
        val link = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://www.example.org/tonic/pay-yourself-first", link.dataString)
    }
}
