package com.dalvinor.girlsfirstfinance.ui.services

import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory

/**
 * Immutable snapshot of the category screen, holding the loading flag, the fetched categories and
 * an error message, replaced through copy.
 */
data class CategoryServicesState(
        val loading : Boolean? = false,
        val serviceCategories : MutableList<ServiceCategory>? = null,
        val error : String? = null
)
