/*
 * Groups a mutable list of InfoItem with a loadingAdd flag that defaults to false.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

class Section(
        var list: MutableList<InfoItem>,
        var loadingAdd : Boolean = false
)
