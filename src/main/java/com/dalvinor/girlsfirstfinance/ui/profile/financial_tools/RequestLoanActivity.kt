/*
 * Shows the loan request screen with a back-arrow toolbar. Tapping the request button shows a
 * loading indicator through showLoading, passing the button along, and hides it again after a
 * short delay.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools

import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.dalvinor.girlsfirstfinance.utils.showLoading

import kotlinx.android.synthetic.main.activity_request_loan.*

class RequestLoanActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_loan)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setToolbar(
                getString(R.string.request_a_loan),
                R.drawable.ic_back
            )
        }


        btnRequestLoan.setOnClickListener {
            loadingRequestLoan.showLoading(true, btnRequestLoan)

            // Handler() takes the looper of the current thread, here the main thread, so the hide
            // runs on the UI thread 200 ms after the tap.
            Handler().postDelayed({
                loadingRequestLoan.showLoading(false, btnRequestLoan)
            }, 200)

        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts like the system back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
