/*
 * Holds cash-flow, spent and earned totals, which default to zero, plus a list of per-subcategory
 * amounts.
 */
package com.dalvinor.girlsfirstfinance.data.entities.finance

class FinanceEntity {
    var cashFlow: Float? = 0F
    var spent: Float? = 0F
    var earned: Float? = 0F
    var categories: List<FinanceSubcategoryEntity>? = null
}
