/*
 * Gson model that links one SubcategoryEntity to an amount for a given month and year, with its
 * own id.
 */
package com.dalvinor.girlsfirstfinance.data.entities.finance

import com.google.gson.annotations.SerializedName

class FinanceSubcategoryEntity {
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("amount")
    var amount: Float? = null
    @SerializedName("month")
    var month: Int? = null
    @SerializedName("subcategory")
    var subcategory: SubcategoryEntity? = null
    @SerializedName("year")
    var year: Int? = null
}
