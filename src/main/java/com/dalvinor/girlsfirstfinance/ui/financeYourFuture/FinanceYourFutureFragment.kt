/*
 * Inflates the finance screen and gives two of its text views click handlers. One handler opens
 * MonthlyBudgetActivity, and the other shows a dialog titled with the app name that reads "Coming
 * Soon".
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog

class FinanceYourFutureFragment : BaseServiceFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_finance_your_future, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() succeeds here because onViewCreated runs only after onCreateView has
        // returned the inflated view.
        requireView().findViewById<TextView>(R.id.mMonthlyBudget).setOnClickListener {
            startActivity(
                Intent(context, MonthlyBudgetActivity::class.java)
            )
        }
        requireView().findViewById<TextView>(R.id.mRequestALoan).setOnClickListener {
            // This handler starts no screen and sends no request; it only shows the dialog.
            AppDialog.showDialog(context, getString(R.string.app_name), "Coming Soon")
        }
    }
}
