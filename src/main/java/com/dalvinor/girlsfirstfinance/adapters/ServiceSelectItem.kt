/*
 * Wraps a service for display, passing its possibly null icon through, using "Not available" when
 * name or description is missing, and fixing bg at 10.
 */
package com.dalvinor.girlsfirstfinance.adapters

import com.dalvinor.girlsfirstfinance.data.entities.Service

class ServiceSelectItem(val service: Service, val image: String?, val name: String, val description: String, val bg: Int) {
    companion object {
        fun build(service: Service) =
            ServiceSelectItem(
                service,
                service.icon,
                service.name ?: "Not available",
                service.description ?: "Not available",
                10
            )
    }
}
