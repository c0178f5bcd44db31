/*
 * Detail screen snapshot: progress flag, finished request code with its result, error message.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail

data class MeetUpDetailState(
    val loading: Boolean = false,
    val request: Pair<Int, Any?>? = null,
    val error: String? = null
)
