/*
 * Tests the two sign-up steps and the launcher's routing. The first step checks e-mail, password,
 * repeated password, role, terms and photo in a fixed order, and each failure stops the checks
 * after it. A valid form with a photo registers, stores the user and opens SignUpStep2Activity.
 * Step 2 sends the names and opens MainActivity. launch() starts SplashActivity and returns the
 * screen it opens, so the launcher's choice can be checked before and after step 2.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_up

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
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
import com.dalvinor.girlsfirstfinance.ui.TextDialog
import com.dalvinor.girlsfirstfinance.ui.start.SplashActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class SignUpTest {

    @Before
    fun setUp() = freshBackend()

    private fun Activity.field(id: Int) = findViewById<TextInputLayout>(id)

    /**
     * Sets all three text fields on every call, so an earlier bad value never carries into the
     * next check.
     */
    private fun Activity.fill(email: String, password: String, repeat: String) {
        field(R.id.etLayoutEmail).editText!!.setText(email)
        field(R.id.etLayoutPassword).editText!!.setText(password)
        field(R.id.etLayoutRepeatPassword).editText!!.setText(repeat)
    }

    private fun Activity.next() {
        findViewById<View>(R.id.btnNext).performClick()
        // Idling after the click lets dialogs and posted work appear before the test looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.chooseRole() {
        // Selects position 0 and idles so the selection listener runs. The second test expects
        // this choice to be stored as "employed".
        findViewById<Spinner>(R.id.spinner).setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theChecksRunInTheirOrder() {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // Presses Next and expects this field's error to equal this message.
        fun flags(field: Int, message: Int) {
            activity.next()
            assertEquals(activity.getString(message), activity.field(field).error)
        }
        // An address with no top-level domain is expected to be invalid.
        activity.fill("ana@example", "Secret123", "Secret123")
        flags(R.id.etLayoutEmail, R.string.invalid_email)
        // The test expects an all-lowercase password to be rejected with error_short_password.
        activity.fill("ana@example.com", "secret123", "secret123")
        flags(R.id.etLayoutPassword, R.string.error_short_password)
        // A repeat that differs is flagged on the password field, not on the repeat field.
        activity.fill("ana@example.com", "Secret123", "Secret124")
        flags(R.id.etLayoutPassword, R.string.try_again)
        activity.fill("ana@example.com", "Secret123", "Secret123")
        // With the text fields valid, the unset role is flagged on the spinner's wrapper layout.
        flags(R.id.tilForSpinner, R.string.empty_field)

        activity.chooseRole()
        activity.next()
        // With the terms not accepted, exactly one TextDialog fragment shows the terms message.
        val terms = activity.supportFragmentManager.fragments.filterIsInstance<TextDialog>().single()
        assertEquals(activity.getString(R.string.text_error_no_check_terms), terms.requireView().findViewById<TextView>(R.id.tvText).text.toString())

        activity.findViewById<Switch>(R.id.switchTermsC).isChecked = true
        activity.next()
        // The last check is the photo, shown as a plain dialog, and by then no activity has been
        // started.
        assertEquals("Please add a photo", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun aValidFormWithAPhotoRegistersStoresTheUserAndOpensStep2() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.fill("ana@example.com", "Secret123", "Secret123")
        activity.chooseRole()
        activity.findViewById<Switch>(R.id.switchTermsC).isChecked = true

        activity.findViewById<View>(R.id.ivProfile).performClick()
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Answers the activity the photo click started with a bitmap under "data". assertSame then
        // shows that the image view displays that very bitmap.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("data", photo))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(photo, (activity.findViewById<ImageView>(R.id.ivProfile).drawable as BitmapDrawable).bitmap)
        activity.next()

        // Registration finishes later, so the test idles until the next screen is requested.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val step2 = activity.nextActivity() as SignUpStep2Activity
        val stored = SharedPreferencesManager.getUser(step2)!!
        assertEquals("ana@example.com", stored.email)
        assertEquals("employed", stored.userRole)
        // The stored picture reference is expected to contain /media/.
        assertTrue(stored.profilePicture!!.contains("/media/"))
    }

    /**
     * Three seconds of looper time let the splash screen move on, and the activity it started is
     * returned.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get().also {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }.nextActivity()

    @Test
    fun step2SendsTheNamesOpensMainAndTheLauncherThenRoutesThereToo() {
        // A user with empty names, whom the launcher is expected to send to step 2.
        signedInUser(firstName = "", lastName = "")
        val step2 = launch() as SignUpStep2Activity
        step2.field(R.id.etLayoutName).editText!!.setText("Ana")
        step2.field(R.id.etLayoutLastName).editText!!.setText("Silva")
        step2.findViewById<View>(R.id.btnNext).performClick()

        idleUntil { shadowOf(step2).peekNextStartedActivity() != null }
        assertTrue(step2.nextActivity() is MainActivity)
        val onServer = AuthServicesProxys.login(AuthRequest.LoginRequest("ana@example.com", "Secret123")).await().getOrThrow()
        assertEquals("Ana Silva", "${onServer.firstname} ${onServer.lastname}")
        // After step 2, the launcher sends the same stored user to MainActivity.
        assertTrue(launch() is MainActivity)
    }
}
