/*
 * Gson model for a titled category that owns a mutable list of SubcategoryEntity objects.
 */
package com.dalvinor.girlsfirstfinance.data.entities.finance

import com.google.gson.annotations.SerializedName

class CategoryEntity {
    @SerializedName("id")
    var id: Int? = 0
    /**
     * Has no SerializedName key and starts as true.
     */
    var isOpen: Boolean = true
    @SerializedName("title")
    var name: String? = null
    @SerializedName("subcategories")
    var subcategories: MutableList<SubcategoryEntity>? = null
}
