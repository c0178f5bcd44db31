/*
 * Holds the display strings and the backing Job for one JobsAdapter row.
 */
package com.dalvinor.girlsfirstfinance.adapters

import com.dalvinor.girlsfirstfinance.data.entities.Job

class JobsItem(
    var jobFunction: String,
    var companyName: String,
    var date: String,
    var image: String?,
    var job: Job
)
