/*
 * Supplies MonthlyBudgetViewModel instances built with the application, whatever ViewModel class
 * is requested.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so asking for another class returns a MonthlyBudgetViewModel that
        // fails only where it is used as that class.
        @Suppress("UNCHECKED_CAST")
        return MonthlyBudgetViewModel(
            application
        )
                as T
    }
}
