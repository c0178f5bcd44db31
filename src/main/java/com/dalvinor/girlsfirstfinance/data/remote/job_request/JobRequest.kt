/*
 * Request bodies for job calls. Listing needs a token and page with an optional keyword, and
 * applying and unapplying share one type that names a job id.
 */
package com.dalvinor.girlsfirstfinance.data.remote.job_request

import com.google.gson.annotations.SerializedName

class JobRequest {

    class GetJobsRequest(@SerializedName("access_token") var accessToken: String,
                         @SerializedName("page") var page: Int,
                         @SerializedName("keyword") var keyword: String? = null)

    class ApplyUnapplyJobRequest(@SerializedName("access_token") var accessToken: String,
                         @SerializedName("job_id") var jobId: Int)

}
