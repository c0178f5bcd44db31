/*
 * Holds a loading flag, an optional user and an optional error message; by default it is not
 * loading and both are null.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import com.dalvinor.girlsfirstfinance.data.entities.User

data class UserState(
    val loading: Boolean = false,
    val user: User? = null,
    val error: String? = null
)
