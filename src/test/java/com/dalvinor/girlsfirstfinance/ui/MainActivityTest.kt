/*
 * Drives MainActivity end to end under Robolectric against the seeded Backend, on a 1000 by 2000
 * dp screen so whole lists lay out. start stores a signed-in user and sets the activity up. The
 * helpers switch tabs, tap list rows by their visible text, send raw touches to the window and
 * carry a detail screen's result back. The tests cover the home list and its detail round trips,
 * tab and back navigation with the double-press exit, service intros shown only once,
 * notifications, and the timed hold on the avatar that toggles panic mode and the toolbar.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.Manifest
import android.graphics.Rect
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.BasicAdapter
import com.dalvinor.girlsfirstfinance.adapters.home.HomeAdapter
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.artemis.ArtemisFragment
import com.dalvinor.girlsfirstfinance.ui.artemis.ArtemisLoginFragment
import com.dalvinor.girlsfirstfinance.ui.cv.CVFragment
import com.dalvinor.girlsfirstfinance.ui.dialog.ServiceDialog
import com.dalvinor.girlsfirstfinance.ui.financeYourFuture.FinanceYourFutureFragment
import com.dalvinor.girlsfirstfinance.ui.jobs.JobsFragment
import com.dalvinor.girlsfirstfinance.ui.meetYourMentor.MeetYourMentorFragment
import com.dalvinor.girlsfirstfinance.ui.meet_up.MeetUpFragment
import com.dalvinor.girlsfirstfinance.ui.message.MessagesFragment
import com.dalvinor.girlsfirstfinance.ui.profile.ProfileFragment
import com.dalvinor.girlsfirstfinance.ui.services.ServicesFragment
import com.dalvinor.girlsfirstfinance.ui.stickySituation.StickySituationFragment
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class MainActivityTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * The user is stored before the activity is built, so MainActivity finds her on creation.
     */
    private fun start(): MainActivity {
        signedInUser()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * The !! fails the test if the activity has no support action bar.
     */
    private val MainActivity.barTitle get() = supportActionBar!!.title.toString()
    private val MainActivity.shown: Fragment? get() = supportFragmentManager.findFragmentById(R.id.fragmentPlace)
    private val MainActivity.screen: View get() = findViewById(R.id.fragmentPlace)
    /**
     * createdFromResId gives the drawable resource the toolbar background was loaded from, so
     * tests compare it with R.drawable ids.
     */
    private val MainActivity.toolbarImage get() = shadowOf(findViewById<View>(R.id.toolbar).background).createdFromResId

    private fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        // Idling runs the posted tab switch, so the new fragment and bar title are in place on
        // return.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Opens a service from the list on screen and leaves its intro dialog, if one shows, through
     * Accept: the name the dialog showed, or null.
     */
    private fun MainActivity.openService(name: String): String? {
        screen.tapRow(name)
        // 300 ms of looper time lets a delayed intro dialog appear before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // ServiceDialog is a fragment, so it is found in the fragment manager. A null return means
        // no intro showed.
        val dialog = supportFragmentManager.fragments.filterIsInstance<ServiceDialog>().firstOrNull() ?: return null
        val shown = dialog.requireView().findViewById<TextView>(R.id.tvName).text.toString()
        dialog.requireView().findViewById<View>(R.id.btnAccept).performClick()
        // Idling after Accept lets the service's screen replace the list.
        shadowOf(Looper.getMainLooper()).idle()
        return shown
    }

    /**
     * Opens the detail of a Home row, taps its button until it reads [changed], comes back as
     * Android returns a result, and opens the row again: that detail's button text.
     */
    private fun MainActivity.changeAndReopen(row: String, button: Int, changed: String): String {
        screen.tapRow(row)
        val detail = nextActivity()
        val tapped = detail.findViewById<TextView>(button)
        tapped.performClick()
        idleUntil { tapped.text == changed }
        // finish comes first, then the result is handed back matched to the original start, as the
        // system would.
        detail.finish()
        shadowOf(this).receiveResult(detail.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // Idling lets Home react to the result before the row is tapped again.
        shadowOf(Looper.getMainLooper()).idle()
        screen.tapRow(row)
        // The second tap starts a fresh detail screen, so its button text shows what the backend
        // now stores, not the first screen's state.
        return nextActivity().findViewById<TextView>(button).text.toString()
    }

    @Test
    fun homeShowsJobsMeetUpsAndServicesAndOpensThem() {
        val main = start()
        idleUntil { main.screen.texts().contains("Junior Accountant") }
        val loading = main.findViewById<View>(R.id.loading)
        assertEquals(View.GONE, loading.visibility)
        // The spinner must already be hidden once the home data shows.
        assertTrue(main.screen.texts().containsAll(listOf("Money Basics Workshop", "Talk it through")))

        // Apply must turn into Unapply and stay that way after a reopen; Attend must turn into
        // Unattend the same way.
        assertEquals("Unapply", main.changeAndReopen("Junior Accountant", R.id.btnApply, "Unapply"))
        assertEquals("Unattend", main.changeAndReopen("Money Basics Workshop", R.id.btnAttend, "Unattend"))

        assertEquals("Finance your future", main.openService("Finance your future"))
        assertTrue(main.shown is FinanceYourFutureFragment)
        assertEquals("Finance your future", main.barTitle)
        // The service was opened from Home, so back returns to Home's title.
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Home", main.barTitle)
    }

    @Test
    fun homeShowsTheStickySituationAndTheResumeIconsOnTheirOwnServices() {
        val main = start()
        idleUntil { main.screen.texts().contains("Rock your resume") }
        for ((name, icon) in listOf(
            "Sticky situation" to R.drawable.ic_service_sticky_situation,
            "Rock your resume" to R.drawable.ic_service_rock_your_resume)) {
            // The icon is read from each service's own row, so a row showing another row's icon
            // fails with that service's name.
            val iv = main.screen.rowOf(name).findViewById<ImageView>(R.id.iv)
            assertEquals(name, icon, shadowOf(iv.drawable).createdFromResId)
        }
    }

    @Test
    fun aHomeRowHandedToAnotherSectionOnScrollShowsThatSection() {
        val main = start()
        idleUntil { main.screen.texts().contains("Junior Accountant") }
        val home = main.screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Scrolling binds a row's holder again for a row further on, here the jobs' for the services'.
        val jobsRow = home.findViewHolderForAdapterPosition(1) as HomeAdapter.ViewHolder<*>
        (home.adapter as HomeAdapter).bindViewHolder(jobsRow, 5)
        // After the jobs row's holder is rebound to position 5, its nested list must hold the
        // services, whose first entry is "Talk it through", not the jobs it held before.
        val nested = jobsRow.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter
        assertEquals("Talk it through", (nested as BasicAdapter).list.first().name)
    }

    @Test
    fun aFailingHomeRequestHidesTheSpinnerAndSaysWhy() {
        // This token is one the backend does not know, so the first home request fails.
        SharedPreferencesManager.setUser(RuntimeEnvironment.getApplication(), User().apply {
            accessToken = "not-known"
            firstname = "Ana"
        })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The alert is shown through the main looper after the failed answer, so the test waits
        // for it.
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("The access token is not valid; please log in again.",
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The spinner must be hidden on failure too, not only on success.
        assertEquals(View.GONE, main.findViewById<View>(R.id.loading).visibility)
    }

    @Test
    fun theTabsTheAvatarAndBackLeadWhereTheySay() {
        val main = start()
        assertEquals("Home", main.barTitle)
        assertTrue(main.shown is HomeFragment)
        // The list ends on Home, so the avatar step starts from the Home tab.
        for ((id, title, type) in listOf(
            Triple(R.id.mMessages, "Messages", MessagesFragment::class.java),
            Triple(R.id.mMyCV, "My CV", CVFragment::class.java),
            Triple(R.id.mServices, "Services", ServicesFragment::class.java),
            Triple(R.id.mHome, "Home", HomeFragment::class.java))) {
            main.tab(id)
            assertEquals(title, main.barTitle)
            assertTrue(type.isInstance(main.shown))
        }

        val avatar = main.findViewById<View>(R.id.ivProfileItemBN)
        // The avatar reacts to raw touches, not performClick, so a quick down and up is sent
        // through the window; this short tap opens the profile.
        avatar.touch(MotionEvent.ACTION_DOWN)
        avatar.touch(MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.shown is ProfileFragment)
        assertEquals("Profile", main.barTitle)


        // The first back press only shows the toast. After 2100 ms the window has closed, so the
        // second press again does not finish. The third press comes at once and finishes.
        main.onBackPressed()
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aScreenOpenedOverTheServicesTakesTheTapsOnItsEmptyPart() {
        val main = start()
        main.tab(R.id.mServices)
        // The row is found while the list shows, so its screen position can be touched after a
        // service covers it.
        val beneath = main.screen.rowOf("Meet your mentor")
        main.openService("Finance your future")
        val open = main.supportFragmentManager.fragments.toList()
        beneath.touch(MotionEvent.ACTION_DOWN)
        beneath.touch(MotionEvent.ACTION_UP)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // An unchanged fragment list shows that the service screen took the touch and the row
        // beneath opened nothing.
        assertEquals(open, main.supportFragmentManager.fragments)
    }

    @Test
    fun theBackArrowPointsLeftAndTheBellLooksOtherwise() {
        // Each raw PNG is decoded, opaque pixels are counted per column (alpha is the top byte),
        // and empty columns are dropped. Both resources must be images that ImageIO can read.
        fun opaqueColumns(id: Int) = ImageIO.read(RuntimeEnvironment.getApplication().resources.openRawResource(id))
            .let { png -> (0 until png.width).map { x -> (0 until png.height).count { y -> png.getRGB(x, y) ushr 24 != 0 } } }
            .filter { it > 0 }
        val back = opaqueColumns(R.drawable.ic_back)
        // The leftmost opaque column must be thinner than the rightmost, as at the tip of a
        // left-pointing arrow.
        assertTrue(back.toString(), back.first() < back.last())
        assertNotEquals(back, opaqueColumns(R.drawable.ic_bell_simple))
    }

    @Test
    fun theBellOpensTheNotificationsWithTheirItems() {
        val main = start()
        main.findViewById<View>(R.id.btnNotification).performClick()
        // The cast fails if the bell starts any screen other than NotificationActivity.
        val notifications = main.nextActivity() as NotificationActivity
        val shown = notifications.window.decorView.texts()
        assertEquals("Notifications", notifications.supportActionBar!!.title)
        // The seed holds this item twice, and both copies must show.
        assertEquals(2, shown.count { it == "Your application for xxx college has been accepted!" })
        assertTrue(shown.toString(), shown.containsAll(listOf("Mara Lindqvist", "Hey, would you like to meet up? ")))
    }

    @Test
    fun eachServiceOpensItsScreenWithItsIntroOnlyOnTheFirstVisit() {
        val main = start()
        main.tab(R.id.mServices)
        for ((name, type) in listOf(
            "Sticky situation" to StickySituationFragment::class.java,
            "Finance your future" to FinanceYourFutureFragment::class.java,
            "Empowered earner" to JobsFragment::class.java,
            "Meet your mentor" to MeetYourMentorFragment::class.java,
            "Artemis" to ArtemisLoginFragment::class.java,
            "Meet up" to MeetUpFragment::class.java)) {
            // On a first visit, each service's intro must name it, and back must return to the
            // Services list.
            assertEquals(name, main.openService(name))
            assertEquals(name, main.barTitle)
            assertTrue(name, type.isInstance(main.shown))
            main.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Services", main.barTitle)
            assertTrue(main.shown is ServicesFragment)
        }
        // A second visit to a service skips its intro, so openService gives null while the screen
        // still opens.
        assertNull(main.openService("Sticky situation"))
        assertTrue(main.shown is StickySituationFragment)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        // This service switches to the My CV tab instead of opening over the list.
        main.openService("Rock your resume")
        assertTrue(main.shown is CVFragment)
        assertEquals("My CV", main.barTitle)

        main.tab(R.id.mServices)
        main.screen.tapRow("Talk it through")
        // "Talk it through" only shows a Coming Soon alert and leaves the list in place.
        val comingSoon = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(comingSoon.isShowing)
        assertEquals("Coming Soon", comingSoon.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertTrue(main.shown is ServicesFragment)
    }

    @Test
    fun theBellComesBackAfterTheArtemisScreen() {
        // A stored Artemis user makes the Artemis service open ArtemisFragment instead of
        // ArtemisLoginFragment.
        SharedPreferencesManager.setUserArtemis(RuntimeEnvironment.getApplication(), UserArtemis(1, "ana"))
        val main = start()
        main.tab(R.id.mServices)
        main.openService("Artemis")
        assertTrue(main.shown is ArtemisFragment)
        val bell = main.findViewById<View>(R.id.btnNotification)
        assertEquals(View.GONE, bell.visibility)
        main.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.shown is ServicesFragment)
        // The bell is hidden only while the Artemis screen shows and reappears after back.
        assertEquals(View.VISIBLE, bell.visibility)
    }

    @Test
    fun holdingTheAvatarCountsDownThenTogglesPanicModeWhichEndsAfterAnHour() {
        val main = start()
        val avatar = main.findViewById<View>(R.id.ivProfileItemBN)
        val label = main.findViewById<TextView>(R.id.mTimerLabel)
        val counted = mutableListOf<String>()
        // The watcher records every non-empty label text, which captures the countdown as it
        // happens.
        label.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) { if (s.isNotEmpty()) counted.add(s.toString()) }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        avatar.touch(MotionEvent.ACTION_DOWN)
        // The toast appears when the countdown ends, so the finger is lifted only after the
        // toggle.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        avatar.touch(MotionEvent.ACTION_UP)
        assertEquals(listOf("5", "4", "3", "2", "1"), counted)
        assertEquals("Sticky situation mode is on", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.gradient_pink, main.toolbarImage)
        assertTrue(SharedPreferencesManager.isInPanic(main))
        // The friends are told with the last location, which needs the permission first.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        main.findViewById<View>(R.id.btnNotification).performClick()
        // Panic mode's pink toolbar must carry over to the notifications screen too.
        assertEquals(R.drawable.gradient_pink, (main.nextActivity() as NotificationActivity).let {
            shadowOf(it.findViewById<View>(R.id.toolbar).background).createdFromResId
        })

        // A hold of about two seconds only gives the hint.
        avatar.touch(MotionEvent.ACTION_DOWN)
        idleUntil { label.text.toString() == "4" }
        avatar.touch(MotionEvent.ACTION_UP)
        // An early release shows the hint and leaves panic mode on.
        assertEquals("Hold 5 seconds to come back to normal", ShadowToast.getTextOfLatestToast())
        assertTrue(SharedPreferencesManager.isInPanic(main))

        // An hour after the stored date, the next screen shows the normal toolbar again.
        val anHourAgo = Date(System.currentTimeMillis() - 3600 * 1000)
        SharedPreferencesManager.setPanicDate(DateUtils().convertFromDateToString(anHourAgo, "yyyy-MM-dd HH:mm:ss"), main)
        main.tab(R.id.mServices)
        // Switching tab re-applies the toolbar, which must now read the expired date and show the
        // normal gradient.
        assertEquals(R.drawable.gradient_app, main.toolbarImage)
        assertFalse(SharedPreferencesManager.isInPanic(main))

        // A hold that the system cancels stops the count and toggles nothing.
        avatar.touch(MotionEvent.ACTION_DOWN)
        idleUntil { label.text.toString() == "4" }
        avatar.touch(MotionEvent.ACTION_CANCEL)
        // Real time is slept past the rest of the countdown, then the main looper runs whatever it
        // posted; panic must stay off.
        Thread.sleep(4500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SharedPreferencesManager.isInPanic(main))
    }
}

/** A finger at the view's centre: the window gives it to whatever is on top there. */
private fun View.touch(action: Int) {
    val now = SystemClock.uptimeMillis()
    val at = IntArray(2).also { getLocationInWindow(it) }
    rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + width / 2f, at[1] + height / 2f, 0))
}

/** The row of a list on screen that shows the text. */
private fun View.rowOf(text: String): View {
    // The climb stops at the child directly under a RecyclerView. If there is none, the cast fails
    // at the top of the tree.
    var row: View = findText(text) ?: throw AssertionError("\"$text\" is not on screen: ${texts()}")
    while (row.parent !is RecyclerView) row = row.parent as View
    return row
}

/**
 * The click goes to the row itself, so the row, not its text, must hold the click listener.
 */
private fun View.tapRow(text: String) = rowOf(text).performClick()

/**
 * Uses the same visibility rules as texts(): an exact text match on a view inside the visible
 * rect, first hit depth first.
 */
private fun View.findText(text: String): View? = when {
    visibility != View.VISIBLE -> null
    this is TextView -> takeIf { this.text.toString() == text && getGlobalVisibleRect(Rect()) }
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}
