/*
 * Checks the profile area's logout and settings screens through Robolectric, always starting from
 * a signed-in user. signedInWithArtemis also stores a UserArtemis, so assertLoggedOut can show
 * that both stored accounts are cleared. That helper waits for SignInActivity to start, then
 * checks local storage and the server. Both logout routes, from MainActivity's avatar menu and
 * from ProfileActivity, are run in one test against the same checks.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Switch
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * Returns signedInUser's result and also saves a UserArtemis with id 7 in shared preferences.
     */
    private fun signedInWithArtemis(email: String) = signedInUser(email).also {
        SharedPreferencesManager.setUserArtemis(RuntimeEnvironment.getApplication(), UserArtemis(7, "artemis"))
    }

    private fun assertLoggedOut(from: Activity, accessToken: String) {
        // Idles until the next started activity is SignInActivity. The ?. chain reads a missing
        // intent as null, which keeps the loop waiting.
        idleUntil { shadowOf(from).nextStartedActivity?.component?.className == SignInActivity::class.java.name }
        assertNull(SharedPreferencesManager.getUser(from))
        assertNull(SharedPreferencesManager.getUserArtemis(from))
        // The logged-out user's token must no longer fetch that user from the server, so the
        // awaited result must be a failure.
        assertTrue(APIClient.getClient().getUser(accessToken, null).await().isFailure)
    }

    @Test
    fun bothLogoutsCallTheServerClearTheSameStoredAccountsAndOpenSignIn() {
        val ana = signedInWithArtemis("ana@example.com")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val avatar = main.findViewById<View>(R.id.ivProfileItemBN)
        // A down/up touch pair at (0,0) is dispatched to the avatar. The looper is then idled so
        // posted work runs before mLogout is looked up in main.
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.mLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLoggedOut(main, ana.accessToken)

        // A second user signs in after the first logout, so the profile-screen logout is checked
        // against freshly stored accounts.
        val eva = signedInWithArtemis("eva@example.com")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.tvLogout).performClick()
        assertLoggedOut(profile, eva.accessToken)
    }

    @Test
    fun settingsShowsItsRowsAndATapFlipsARowsSwitch() {
        signedInUser()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.tvSettings).performClick()
        val rows = profile.nextActivity().findViewById<RecyclerView>(R.id.recyclerView)
        // Expects six rows labelled "Setting 1" to "Setting 6".
        assertEquals((1..6).map { "Setting $it" }, rows.texts())

        // Looks the switch up from whatever holder is at position 0 at call time. This way the
        // check after the click reads the current view, not a kept one.
        fun firstSwitch() = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<Switch>(R.id.swOption)
        assertEquals(false, firstSwitch().isChecked)
        // The click goes to the row, not the switch, and one second of looper time lets the flip
        // apply.
        rows.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, firstSwitch().isChecked)
    }
}
