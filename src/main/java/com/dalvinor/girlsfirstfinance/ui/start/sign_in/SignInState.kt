/*
 * One snapshot of the sign-in screen: loading flag, signed-in user, error text.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import com.dalvinor.girlsfirstfinance.data.entities.User

data class SignInState(
        val loading: Boolean = false,
        val user: User? = null,
        val error: String? = null
)
