package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

/**
 * An entry of a CV section (education, employment, other experience); dates are dd/MM/yyyy.
 */
class Info(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("from")
    var from: String? = null,
    @SerializedName("to")
    var to: String? = null,
    @SerializedName("is_current")
    var isCurrent: Boolean? = null
)
