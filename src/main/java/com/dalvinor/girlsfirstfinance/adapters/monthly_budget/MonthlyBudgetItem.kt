/*
 * One budget page's date, initial budget and current amount, shown by BudgetPagerAdapter.
 */
package com.dalvinor.girlsfirstfinance.adapters.monthly_budget

class MonthlyBudgetItem(var date: String, var initialBudget: Int, var amount: Int)
