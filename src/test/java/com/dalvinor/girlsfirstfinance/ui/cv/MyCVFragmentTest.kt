/*
 * Hosts MyCVFragment alone in a bare AppCompatActivity. Checks that education, employment and
 * other-experience entries posted through the users proxy each appear under their own section
 * heading, with their dates turned into month and year.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersRequest
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyCVFragmentTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun theSectionEditorShowsTheUsersEntriesInTheirSections() {
        val token = signedInUser().accessToken
        // One entry per section, each posted with a null id and not marked current.
        UsersServicesProxys.postEditEducationItem(
            UsersRequest.PostEditEducationItem(token, null, "BSc Economics", "15/09/2012", "30/06/2016", false)).await().getOrThrow()
        // The employment dates are written without leading zeros, yet they still appear as month
        // names below.
        UsersServicesProxys.postEditEmployment(
            UsersRequest.PostEditEmployment(token, null, "Analyst", "1/7/2016", "31/12/2019", false)).await().getOrThrow()
        UsersServicesProxys.postEditOtherExp(
            UsersRequest.PostEditOtherExp(token, null, "Food bank volunteer", "01/03/2015", "01/05/2015", false)).await().getOrThrow()

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MyCVFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the backend entries have reached the list, which shows when the
        // other-experience name appears.
        idleUntil { list.texts().contains("Food bank volunteer") }

        val shown = list.texts()
        listOf(
            listOf(activity.getString(R.string.education), "BSc Economics", "Sep 2012 - June 2016"),
            listOf(activity.getString(R.string.employment_history), "Analyst", "July 2016 - Dec 2019"),
            listOf(activity.getString(R.string.other_experiences), "Food bank volunteer", "Mar 2015 - May 2015")
        ).forEach { section ->
            val at = shown.indexOf(section[0])
            // Each heading must be followed directly by its entry's name and then its date range.
            // A missing heading gives index -1, which makes subList throw.
            assertEquals(shown.toString(), section, shown.subList(at, at + 3))
        }
    }
}
