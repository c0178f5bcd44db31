/*
 * An expense's label and whole-number amount, shown as one budget row.
 */
package com.dalvinor.girlsfirstfinance.adapters.monthly_budget

class ExpenseDetail(
    var name: String, var amount: Int
)
