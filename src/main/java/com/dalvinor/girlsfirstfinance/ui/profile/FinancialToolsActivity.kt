/*
 * Shows a menu of four financial tool tiles and opens the matching screen when one is tapped. Each
 * tile is an included layout whose tvTitle view gets its text in setLayout, and the activity
 * itself is the click listener for all four, so onClick tells them apart by view id. The loan
 * application status tile has no target screen. The toolbar's back icon leaves through
 * onSupportNavigateUp.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.FinancialTipsActivity
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.RequestLoanActivity
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget.MonthlyBudgetsActivity
import com.dalvinor.girlsfirstfinance.utils.setToolbar

class FinancialToolsActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Holds the screen to open for the latest tile tap; it is assigned only inside onClick, just
     * before startActivity reads it.
     */
    lateinit var intentOnClick: Intent
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_financial_tools)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Titles are set before the listeners; every tile reuses one layout with the same tvTitle
        // id, so each lookup starts from the include's id to reach that tile's own title.
        setLayout()
        supportActionBar?.setToolbar(getString(R.string.financial_tools), R.drawable.ic_back)
        findViewById<View>(R.id.includeMonthlyBudgets).setOnClickListener(this)
        findViewById<View>(R.id.includeLoanAppStatus).setOnClickListener(this)
        findViewById<View>(R.id.includeRequestLoan).setOnClickListener(this)
        findViewById<View>(R.id.includeFinancialTips).setOnClickListener(this)
    }

    private fun setLayout() {
        findViewById<View>(R.id.includeMonthlyBudgets).findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.monthly_budgets)
        findViewById<View>(R.id.includeLoanAppStatus).findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.loan_application_status)
        findViewById<View>(R.id.includeRequestLoan).findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.request_a_loan)
        findViewById<View>(R.id.includeFinancialTips).findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.financial_literacy_tips)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // Each branch compares the tapped view's id with one include's id, so a tap on any child
        // inside a tile counts only if the include itself received the click.
        when (id) {
            findViewById<View>(R.id.includeMonthlyBudgets).id -> {
                intentOnClick = Intent(this, MonthlyBudgetsActivity::class.java)
            }

            findViewById<View>(R.id.includeLoanAppStatus).id -> {
                // Returning here skips startActivity, so tapping this tile opens no screen.
                return
            }

            findViewById<View>(R.id.includeRequestLoan).id -> {
                intentOnClick = Intent(this, RequestLoanActivity::class.java)
            }

            findViewById<View>(R.id.includeFinancialTips).id -> {
                intentOnClick = Intent(this, FinancialTipsActivity::class.java)
            }
        }
        startActivity(intentOnClick)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Runs the back handling first, then returns the default up-navigation result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
