/*
 * Robolectric test in which the signed-in user opens the mentor service, waits for the mentor list
 * from a fresh backend and taps one mentor by name. It then checks that MentorProfileActivity
 * opens and shows the same full name.
 */
package com.dalvinor.girlsfirstfinance.ui.meetYourMentor

import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.serviceScreen
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.tap
import com.dalvinor.girlsfirstfinance.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MentorsTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun theMentorsAreListedAndOneOpensHerProfile() {
        signedInUser()
        val main = openService(R.string.service_meet_your_mentor)
        idleUntil { main.serviceScreen.texts().contains("Priya Sharma") }

        // tap finds the row by its visible text, so that name must already be listed.
        main.serviceScreen.tap("Priya Sharma")
        val profile = main.nextActivity() as MentorProfileActivity
        assertEquals("Priya Sharma", profile.findViewById<TextView>(R.id.mCompleteName).text.toString())
    }
}
