/*
 * Robolectric tests for the job list, job detail and create-job screens, opened through
 * openService, with results checked on the backend through JobServicesProxys. The list tests cover
 * paging at the end of the list, search and the empty message. The apply tests press the detail
 * button through pressOnDetail, passing the label expected before and after, and then query the
 * backend again through job. One test registers an employer to reach the create screen, and
 * another starts the detail screen directly from an intent.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobRequest
import com.dalvinor.girlsfirstfinance.data.remote.job_request.JobServicesProxys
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
import com.dalvinor.girlsfirstfinance.ui.jobs.job_detail.JobDetailActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshBackend()

    /**
     * Fetches page 1 filtered by name and requires exactly one match; single throws when the name
     * matches none or several.
     */
    private fun job(user: User, name: String): Job =
        JobServicesProxys.getJobs(JobRequest.GetJobsRequest(user.accessToken, 1, name)).await().getOrThrow().single()

    @Test
    fun theJobListPagesAtItsEndAndSearches() {
        signedInUser()
        val screen = openService(R.string.service_empowered_earner).serviceScreen
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { screen.texts().contains("Junior Accountant") }
        // The first page holds 10 jobs.
        assertEquals(10, list.adapter!!.itemCount)
        // The create button stays hidden for a user who is not an employer.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn).visibility)

        // Scrolling to index 9, the last loaded row, requests the next page, which brings the
        // total to 12.
        list.scrollToPosition(9)
        idleUntil { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        idleUntil { screen.texts().contains("Financial Advisor Trainee") }

        // "barista" narrows the list to a single job, whose company is shown.
        screen.findViewById<EditText>(R.id.etSearch).setText("barista")
        idleUntil { screen.texts().contains("Bean There") }
        assertEquals(1, list.adapter!!.itemCount)

        screen.findViewById<EditText>(R.id.etSearch).setText("astronaut")
        idleUntil { list.adapter!!.itemCount == 0 }
        // With no match the adapter is empty and the empty_jobs text is shown.
        assertTrue(screen.texts().contains(app.getString(R.string.empty_jobs)))
    }

    @Test
    fun applyAndUnapplyReachTheBackendAndTheListKeepsThemOnReturn() {
        val user = signedInUser()
        val main = openService(R.string.service_empowered_earner)
        idleUntil { main.serviceScreen.texts().contains("Junior Accountant") }

        // The button must read apply before the press and unapply after it; returnTo then brings
        // the list back before the backend is checked.
        main.pressOnDetail("Junior Accountant", R.id.btnApply, R.string.apply, R.string.unapply).returnTo(main)
        assertTrue(job(user, "Junior Accountant").alreadyApplied)

        // The reverse press runs on the detail screen reopened from the same list, so the list
        // kept the applied state.
        main.pressOnDetail("Junior Accountant", R.id.btnApply, R.string.unapply, R.string.apply)
        assertFalse(job(user, "Junior Accountant").alreadyApplied)
    }

    @Test
    fun anEmployerOpensCreateJobFromTheList() {
        val employer = AuthServicesProxys.register(AuthRequest.RegisterRequest().apply {
            email = "boss@example.com"
            password = "Secret123"
            // The employer role is what makes the create button appear on the job list.
            userRole = "employer"
        }).await().getOrThrow()
        // Stores the registered employer as the current user before the service is opened.
        SharedPreferencesManager.setUser(app, employer)
        val main = openService(R.string.service_empowered_earner)

        val create = main.serviceScreen.findViewById<Button>(R.id.btn)
        assertTrue(main.serviceScreen.texts().contains(app.getString(R.string.create_a_job)))
        create.performClick()
        val screen = main.nextActivity() as CreateJobActivity
        // Confirming with every field empty puts the empty_field error on the company input.
        screen.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(app.getString(R.string.empty_field), screen.findViewById<TextInputLayout>(R.id.tilCompany).error)
    }

    @Test
    fun jobDetailStartedOnItsOwnAppliesAndUnapplies() {
        val user = signedInUser()
        // The job object fetched from the backend travels to the detail screen under
        // "selectedJob".
        val intent = Intent(app, JobDetailActivity::class.java).putExtra("selectedJob", job(user, "Barista"))
        val detail = Robolectric.buildActivity(JobDetailActivity::class.java, intent).setup().get()
        assertEquals("Bean There", detail.findViewById<TextView>(R.id.tvCompanyName).text.toString())

        val button = detail.findViewById<Button>(R.id.btnApply)
        button.performClick()
        idleUntil { button.text.toString() == app.getString(R.string.unapply) }
        assertTrue(job(user, "Barista").alreadyApplied)
        // The result intent carries the changed job under "updatedJob", which lets a calling list
        // update its row.
        assertTrue(shadowOf(detail).resultIntent.getParcelableExtra<Job>("updatedJob")!!.alreadyApplied)

        button.performClick()
        idleUntil { button.text.toString() == app.getString(R.string.apply) }
        assertFalse(job(user, "Barista").alreadyApplied)
    }
}
