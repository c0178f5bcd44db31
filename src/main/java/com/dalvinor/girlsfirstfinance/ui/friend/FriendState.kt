/*
 * Immutable snapshot of a loading flag, an optional pending request and an optional error message.
 */
package com.dalvinor.girlsfirstfinance.ui.friend

data class FriendState(val loading: Boolean = false,
                       val request: Pair<Int, Any>? = null,
                       val error: String? = null)
