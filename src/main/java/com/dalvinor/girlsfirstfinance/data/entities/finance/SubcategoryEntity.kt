/*
 * Gson model for a subcategory with a title and a colour. The cash and isSelected fields have no
 * SerializedName key and start at zero and false.
 */
package com.dalvinor.girlsfirstfinance.data.entities.finance

import com.google.gson.annotations.SerializedName

class SubcategoryEntity {
    @SerializedName("id")
    var id: Int? = 0
    var cash: Float? = 0F
    var isSelected = false
    @SerializedName("color")
    var color: String? = null
    @SerializedName("title")
    var name: String? = null

    constructor()

    /**
     * Sets id to 0 and takes cash from the argument.
     */
    constructor(color: String, name: String, cash: Float) {
        this.id = 0
        this.cash = 0F
        this.color = color
        this.name = name
        this.cash = cash
    }
}
