/*
 * Wraps a service category with the fields the category adapter displays, using "Not available"
 * for a missing name, an empty description and bg 0.
 */
package com.dalvinor.girlsfirstfinance.adapters

import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory

class ServiceCategoryItem(val serviceCategory: ServiceCategory, val image: String?, val name: String, val description: String, val bg: Int) {
    companion object {
        fun build(category: ServiceCategory) =
            ServiceCategoryItem(
                category,
                category.icon,
                category.name ?: "Not available",
                "",
                0
            )
    }
}
