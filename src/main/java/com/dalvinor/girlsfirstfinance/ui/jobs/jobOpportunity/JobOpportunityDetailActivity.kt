/*
 * Shows one job passed in through the intent, lets the user apply to it or withdraw, and hands the
 * possibly changed job back to the caller. onCreate sets up the view model observers first, then
 * reads the "ARG_JOB" parcelable and fills the views from it. The apply button chooses applyJob or
 * unapplyJob from jobEntity.alreadyApplied. The matching LiveData callback flips that flag and the
 * button label, so the two stay in step. On finish the current job is returned under the "job"
 * extra with RESULT_OK.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs.jobOpportunity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.utils.DateUtils

import kotlinx.android.synthetic.main.activity_job_opportunity_detail.*

class JobOpportunityDetailActivity : BaseAppActivity() {
    lateinit var jobEntity: Job
    private lateinit var viewModel: JobOpportunityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_opportunity_detail)

        setUpViewModel()


        intent?.let {
            if (it.hasExtra("ARG_JOB")) {
                // completeDetail and showBack both read jobEntity, so they run only after it is
                // set here.
                jobEntity = it.getParcelableExtra("ARG_JOB")
                completeDetail()
                showBack(jobEntity.company?.name)
            }
        }
    }

    private fun completeDetail() {

        // The stored date is passed to DateUtils together with the pattern "MM-dd-yyyy hh:mm:ss"
        // for display.
        mDate.text = DateUtils().convertDateWithSuffix(jobEntity.date, "MM-dd-yyyy hh:mm:ss")

        mCompanyName.text = jobEntity.company?.name
        mNameJob.text = jobEntity.name
        mDescriptionJob.text = jobEntity.description

        if (jobEntity.alreadyApplied)
            btnApply.text = getString(R.string.unapply)
        else
            btnApply.text = getString(R.string.apply)

        btnApply.setOnClickListener {
            showProgressDialog()
            // The flag is read at click time, so after a successful apply the next click sends an
            // unapply request, and the reverse.
            if (jobEntity.alreadyApplied)
                viewModel.unapplyJob(jobEntity.id)
            else
                viewModel.applyJob(jobEntity.id)
        }
    }


    private fun setUpViewModel() {
        viewModel = JobOpportunityViewModel()
        viewModel.applyLiveData.observe(
                this,
                Observer
                {
                    onSuccessApply()
                }
        )

        viewModel.unapplyLiveData.observe(
                this,
                Observer
                {
                    onSuccessUnapply()
                }
        )
        viewModel.showMessageLiveData.observe(
                this,
                Observer {
                    hideProgressDialog()
                    showErrorAlert(it)
                }
        )
        viewModel.init(this)
    }

    private fun onSuccessApply() {
        hideProgressDialog()
        btnApply.text = getString(R.string.unapply)
        jobEntity.alreadyApplied = true
    }

    private fun onSuccessUnapply() {
        hideProgressDialog()
        btnApply.text = getString(R.string.apply)
        jobEntity.alreadyApplied = false
    }

    override fun finish() {
        // The caller reads the updated alreadyApplied flag from this "job" extra.
        intent.putExtra("job", jobEntity)

        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
