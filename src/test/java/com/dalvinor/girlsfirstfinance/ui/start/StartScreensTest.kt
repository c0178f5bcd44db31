/*
 * Covers two start-screen paths. Forgot-password sends an address and shows the server's answer.
 * The sign-up screen's terms label opens the terms and privacy screens through its clickable
 * spans.
 */
package com.dalvinor.girlsfirstfinance.ui.start

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.otherUser
import com.dalvinor.girlsfirstfinance.ui.legal.PrivacyPolicyActivity
import com.dalvinor.girlsfirstfinance.ui.legal.TermsAndConditionsActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_up.SignUpActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun forgotPasswordSendsTheAddressAndShowsTheAnswer() {
        // Gives the backend an account with this address before the reset request is sent.
        otherUser("ana@example.com", "Ana", "Silva")

        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<TextView>(R.id.tvForgottenPassword).performClick()
        val activity = signIn.nextActivity() as ForgotPasswordActivity
        activity.findViewById<TextInputLayout>(R.id.etLayoutEmail).editText!!.setText("ana@example.com")
        activity.findViewById<TextView>(R.id.btnSend).performClick()

        val answer = activity.findViewById<TextView>(R.id.tvAnswer)
        // The answer is checked only once tvAnswer has text, so the test idles until it does.
        idleUntil { answer.text.isNotEmpty() }
        assertEquals("Instructions to reset your password were sent to ana@example.com.", answer.text.toString())
    }

    @Test
    fun theSignUpLabelsLinksOpenTheTermsAndThePrivacyScreens() {
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        val label = signUp.findViewById<TextView>(R.id.mLabelTermsConditions)
        // Finds where the link text starts and requires exactly one ClickableSpan over it. It then
        // clicks that span with the label as its view and returns the activity this started.
        fun open(link: String): Activity {
            val text = label.text as Spanned
            val at = text.indexOf(link)
            text.getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(label)
            return signUp.nextActivity()
        }

        val terms = open("Terms & Conditions") as TermsAndConditionsActivity
        // Each legal screen shows its full string resource in tvText.
        assertEquals(terms.getString(R.string.text_terms_and_conditions), terms.findViewById<TextView>(R.id.tvText).text.toString())

        val privacy = open("Privacy Policy") as PrivacyPolicyActivity
        assertEquals(privacy.getString(R.string.text_privacy_policy), privacy.findViewById<TextView>(R.id.tvText).text.toString())
    }
}
