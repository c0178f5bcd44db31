/*
 * Snapshot the activity renders; null services means there is nothing new to show.
 */
package com.dalvinor.girlsfirstfinance.ui.services.services_selected_category

import com.dalvinor.girlsfirstfinance.data.entities.Service

data class ServicesState(
    val loading: Boolean? = false,
    val services: List<Service>? = null,
    val error: String? = null
)
