package com.dalvinor.girlsfirstfinance.ui.start

import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.ui.legal.PrivacyPolicyActivity
import com.dalvinor.girlsfirstfinance.ui.legal.TermsAndConditionsActivity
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
        AuthServicesProxys.register(AuthRequest.RegisterRequest().apply {
            email = "ana@example.com"
            password = "Secret123"
            userRole = "employed"
        }).await().getOrThrow()

        val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        activity.findViewById<TextInputLayout>(R.id.etLayoutEmail).editText!!.setText("ana@example.com")
        activity.findViewById<TextView>(R.id.btnSend).performClick()

        val answer = activity.findViewById<TextView>(R.id.tvAnswer)
        idleUntil { answer.text.isNotEmpty() }
        assertEquals("Instructions to reset your password were sent to ana@example.com.", answer.text.toString())
    }

    @Test
    fun theTermsAndThePrivacyScreensShowTheirText() {
        val terms = Robolectric.buildActivity(TermsAndConditionsActivity::class.java).setup().get()
        assertEquals(terms.getString(R.string.text_terms_and_conditions), terms.findViewById<TextView>(R.id.tvText).text.toString())

        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        assertEquals(privacy.getString(R.string.text_privacy_policy), privacy.findViewById<TextView>(R.id.tvText).text.toString())
    }
}
