/*
 * Pairs a home section with the untyped items listed under it.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

data class ContentItem (
    val section: HomeSection,
    val list: List<Any>
)
