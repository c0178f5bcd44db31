/*
 * Snapshot of the profile screen: loading, logout-finished and error message.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.profile

data class ProfileState(
    val loading: Boolean = false,
    val logout: Boolean = false,
    val error: String? = null
)
