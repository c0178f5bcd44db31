/*
 * Walks from ProfileActivity to the service categories, filters them by search, opens one
 * category's services and then one service's detail. Each list is checked through idleUntil,
 * waiting for an expected label to appear or vanish before the test taps.
 */
package com.dalvinor.girlsfirstfinance.ui.services

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.tap
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceCategoriesTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun aCategoryFoundBySearchListsItsServicesAndOneShowsItsAddressAndWebsite() {
        signedInUser()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.includeServices).performClick()
        val categories = profile.nextActivity()
        val grid = categories.findViewById<View>(R.id.recyclerView)
        idleUntil { grid.texts().contains("Housing") }

        // Typing "health" must drop unrelated categories such as Housing, and the idle waits until
        // the filter has done so.
        categories.findViewById<EditText>(R.id.etSearch).setText("health")
        idleUntil { !grid.texts().contains("Housing") }
        grid.tap("Health")
        val services = categories.nextActivity()
        val list = services.findViewById<View>(R.id.recyclerView)
        idleUntil { list.texts().contains("Mind Matters Helpline") }
        // Only Health's services are listed, so a service from another category is absent.
        assertFalse(list.texts().contains("Community Legal Aid"))

        list.tap("Women's Health Clinic")
        val detail = services.nextActivity()
        // The detail shows the address and the website in one TextView, joined by a newline.
        assertEquals("12 Main Street\nhttps://womenshealthclinic.example.org",
            detail.findViewById<TextView>(R.id.tvAddressMail).text.toString())
    }
}
