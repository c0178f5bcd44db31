/*
 * Fills the shared legal layout with one of two terms texts, chosen by the IS_ARTEMIS extra on the
 * intent that started the activity.
 */
package com.dalvinor.girlsfirstfinance.ui.legal

import android.os.Bundle
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import kotlinx.android.synthetic.main.activity_legal.*

/**
 * The app's terms and conditions; with IS_ARTEMIS true, the terms of Artemis instead.
 */
class TermsAndConditionsActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        showBack(getString(R.string.terms_and_conditions))

        // A missing extra reads as false, so the app's own terms show unless the caller puts true.
        tvText.text = getString(
            if (intent.getBooleanExtra(IS_ARTEMIS, false)) R.string.text_terms_and_conditions_artemis
            else R.string.text_terms_and_conditions
        )
    }

    companion object {
        /**
         * Boolean extra put by the Artemis sign-up.
         */
        const val IS_ARTEMIS = "IS_ARTEMIS"
    }
}
