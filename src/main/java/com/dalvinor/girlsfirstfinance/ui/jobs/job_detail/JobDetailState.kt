package com.dalvinor.girlsfirstfinance.ui.jobs.job_detail

/**
 * data class that handle the jobDetailActivity's state
 *
 * @param loading Boolean parameter True while an api request is running
 * @param request Pair parameter with the result code and data after a successful api request
 * @param error String parameter With string of error value
 */
data class JobDetailState(val loading: Boolean = false,
                          val request: Pair<Int, Any?>? = null,
                          val error: String? = null
)
