/*
 * Shows the privacy policy text resource in the shared legal layout, under a back bar that
 * showBack titles with the policy name.
 */
package com.dalvinor.girlsfirstfinance.ui.legal

import android.os.Bundle
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_legal.*

/**
 * The app's privacy policy.
 */
class PrivacyPolicyActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        showBack(getString(R.string.privacy_policy))

        // tvText comes from the synthetic import of activity_legal.
        tvText.text = getString(R.string.text_privacy_policy)
    }
}
