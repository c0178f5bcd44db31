/*
 * Holds one snapshot of the monthly budget screen: whether a call is in progress, which operation
 * the snapshot belongs to, a fetched list or a single change, and an error message.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget

import com.dalvinor.girlsfirstfinance.data.entities.BudgetChange
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget.MonthlyBudgetViewModel.Companion.NEXT_PAGE

data class MonthlyBudgetState(
        var loading: Boolean = false,
        var type: String = NEXT_PAGE,
        var budgetChangeList: List<BudgetChange>? = null,
        var budgetChange: BudgetChange? = null,
        var error: String? = null)
