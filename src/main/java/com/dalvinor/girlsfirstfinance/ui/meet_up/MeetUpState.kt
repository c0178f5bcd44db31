/*
 * Snapshot of a meet-up screen: loader flag, keyed result payload, error text.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

data class MeetUpState(val loading: Boolean = false,
                       val request: Pair<Int, Any>? = null,
                       val error: String? = null)
