/*
 * Holds paging and search parameters for service calls; keyword defaults to null and only
 * categoryId carries a Gson name.
 */
package com.dalvinor.girlsfirstfinance.data.remote.service_request

import com.google.gson.annotations.SerializedName

class ServicesRequest {
    class GetServiceCategories(
        val page: Int,
        val keyword: String? = null
    )

    class GetServices(
        val page: Int,
        @SerializedName("category_id")
        val categoryId: Int,
        val keyword: String? = null
    )
}
