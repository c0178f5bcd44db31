/*
 * Immutable sign-up screen state: a loading flag, the user and an error message.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_up

import com.dalvinor.girlsfirstfinance.data.entities.User

data class SignUpState(val loading: Boolean = false, val user: User? = null, val error: String? = null)
