/*
 * Body for adding a budget entry. The token and subcategory id are required, while amount stays
 * null unless given.
 */
package com.dalvinor.girlsfirstfinance.data.remote.financial_request

import com.google.gson.annotations.SerializedName

class FinancialRequest {

    class AddBudgetRequest(@SerializedName("access_token") var accessToken: String,
                           @SerializedName("subcategory_id") var subcategoryId: Int,
                           @SerializedName("amount") var amount: Float? = null)

}
