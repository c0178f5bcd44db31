/*
 * Tests sign-in: the empty-field checks, a rejected password, a login that stores the user and
 * opens MainActivity, a login answered after the screen is recreated, and Facebook sign-in.
 * registered() leaves an account the backend knows, with nobody stored on the device. signingIn
 * fills and submits the form and returns the controller, so a test can recreate the screen.
 * tearDown clears Facebook's current token after every test.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.facebook.AccessToken
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * Clears the current Facebook token so one test's token does not carry into the next.
     */
    @After
    fun tearDown() = AccessToken.setCurrentAccessToken(null)

    /**
     * Returns just the activity, for tests that never recreate the screen.
     */
    private fun signIn(email: String, password: String) = signingIn(email, password).get()

    /** The sign-in screen, as its controller, once the login was tapped with these. */
    private fun signingIn(email: String, password: String) =
        Robolectric.buildActivity(SignInActivity::class.java).setup().apply {
            get().findViewById<TextInputLayout>(R.id.etLayoutEmail).editText!!.setText(email)
            get().findViewById<TextInputLayout>(R.id.etLayoutPassword).editText!!.setText(password)
            get().findViewById<View>(R.id.btnLogin).performClick()
        }

    /** A user the backend knows, with nobody signed in on the device. */
    private fun registered() = signedInUser().also { SharedPreferencesManager.removeUser(RuntimeEnvironment.getApplication()) }

    /**
     * Peeking leaves the intent in place, so nextActivity can still take it afterwards.
     */
    private fun Activity.waitForNext() = idleUntil { shadowOf(this).peekNextStartedActivity() != null }

    @Test
    fun anEmptyFieldIsFlaggedAndAWrongPasswordShowsTheServersDetail() {
        registered()
        // Empty fields are flagged at once: the error is read without any idling.
        val noEmail = signIn("", "Secret123")
        assertEquals(noEmail.getString(R.string.empty_field), noEmail.findViewById<TextInputLayout>(R.id.etLayoutEmail).error)
        val empty = signIn("ana@example.com", "")
        assertEquals(empty.getString(R.string.empty_field), empty.findViewById<TextInputLayout>(R.id.etLayoutPassword).error)

        val wrong = signIn("ana@example.com", "Wrong1234")
        // The server's refusal comes later. The test waits for a snackbar and expects its message,
        // with no user stored and no screen started.
        idleUntil { wrong.window.decorView.findViewById<TextView>(R.id.snackbar_text) != null }
        assertEquals("Wrong e-mail or password.", wrong.window.decorView.findViewById<TextView>(R.id.snackbar_text).text.toString())
        assertNull(SharedPreferencesManager.getUser(wrong))
        assertNull(shadowOf(wrong).peekNextStartedActivity())
    }

    @Test
    fun theRightPasswordStoresTheUserAndOpensMain() {
        val ana = registered()
        val activity = signIn("ana@example.com", "Secret123")
        activity.waitForNext()
        assertTrue(activity.nextActivity() is MainActivity)
        val stored = SharedPreferencesManager.getUser(activity)!!
        assertEquals(ana.id, stored.id)
        // A new login yields a new token, different from the one signedInUser held.
        assertTrue(stored.accessToken != ana.accessToken)
    }

    @Test
    fun aLoginAnsweredAfterTheScreenWasRecreatedOpensMainFromTheNewScreen() {
        registered()
        // The login's request is held until the screen was recreated, as on a rotation.
        val held = TestScheduler()
        // Work scheduled on RxJava's new-thread scheduler goes to the TestScheduler, which runs
        // nothing until triggerActions is called.
        RxJavaPlugins.setNewThreadSchedulerHandler { held }
        try {
            // The request is sent and the screen is recreated before the answer is released. The
            // new instance from screen.get() must be the one that starts MainActivity.
            val screen = signingIn("ana@example.com", "Secret123").recreate()
            held.triggerActions()
            screen.get().waitForNext()
            assertTrue(screen.get().nextActivity() is MainActivity)
        } finally {
            // Restores the default new-thread scheduler even when an assertion fails.
            RxJavaPlugins.setNewThreadSchedulerHandler(null)
        }
    }

    @Test
    fun facebookSendsItsTokenToRegisterFbAndOpensMainWithTheReturnedUser() {
        // Sets a current Facebook token before the sign-in screen is built.
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "fb-42"))
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ivFacebook).performClick()
        activity.waitForNext()
        assertTrue(activity.nextActivity() is MainActivity)

        // Sending the same token and id again returns a user whose id matches the stored one,
        // which shows that the sign-in registered that account.
        val again = AuthServicesProxys.loginWithFacebook(AuthRequest.RegisterFbRequest("fb-token", "fb-42")).await().getOrThrow()
        assertEquals(again.id, SharedPreferencesManager.getUser(activity)!!.id)
    }
}
