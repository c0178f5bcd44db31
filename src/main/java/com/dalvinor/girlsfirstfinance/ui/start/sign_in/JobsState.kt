/*
 * Holds one immutable snapshot of a job list load: the loading flag, the fetched jobs, or an error
 * message.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import com.dalvinor.girlsfirstfinance.data.entities.Job

data class JobsState(
    val loading: Boolean = false,
    val jobs: List<Job>? = null,
    val error: String? = null
)
