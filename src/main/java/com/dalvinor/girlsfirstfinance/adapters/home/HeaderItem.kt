/*
 * Pairs a home section with a title string.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

data class HeaderItem(
    val section: HomeSection,
    val title: String
)
