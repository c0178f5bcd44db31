/*
 * Request holders for budget calls. Get is split into separate arguments before reaching the
 * client. PostEdit is handed over whole, so its annotated and plain property names become the JSON
 * keys.
 */
package com.dalvinor.girlsfirstfinance.data.remote.budget_request

import com.google.gson.annotations.SerializedName

class BudgetRequest {

    class Get(@SerializedName("access_token") var accessToken: String,
              var page: Int)
    class PostEdit(@SerializedName("access_token") var accessToken: String,
              var amount: Int,
                   var reason: String,
                   var date: String,
                   var id: Int? = null)

}
