package com.dalvinor.girlsfirstfinance.ui.jobs.job_detail

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.dalvinor.girlsfirstfinance.utils.showLoading
import kotlinx.android.synthetic.main.activity_job_detail.*

class JobDetailActivity : AppCompatActivity() {
    private lateinit var viewModel: JobDetailViewModel
    private var job: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_job_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.let { it.setToolbar(getString(R.string.jobs),
                R.drawable.ic_back) }
        // The view model must exist before setLayout binds the button listeners, because those
        // listeners call it on click.
        setUpViewModel()
        // The key must match the one the caller uses. Without the extra, the screen shows an error
        // and closes.
        job = intent.getParcelableExtra("selectedJob")
        if (job == null) {
            DisplayMessage(containerLayout).shortMessage(getString(R.string.text_error_problem))
            finish()
        } else {
            // job is non-null here. setLayout also binds the first button listener through
            // setButtonToApply.
            setLayout(job!!)
        }
    }

    /**
     *  Method for set up the view model
     */
    private fun setUpViewModel() {
        viewModel = ViewModelFactory(this.application).create(JobDetailViewModel::class.java)
        viewModel.stateView.observe(this, Observer {
            if (it != null) {
                update(it)
            }
        })
    }

    /**
     *  Method for update the views with the new state data
     */
    private fun update(jobDetailState: JobDetailState) {
        // Runs for every state, including the idle initial one, so the spinner always follows the
        // loading flag.
        loadingBtn.showLoading(jobDetailState.loading, btnApply)
        with(jobDetailState) {
            // The view model never sets request and error together, so at most one of these acts
            // per state.
            checkResultRequest(request)
            checkError(error)
        }
    }

    /**
     * Method for check the request of the view model
     */
    private fun checkResultRequest(request: Pair<Int, Any?>?) {
        request?.also {
            // in case not null
            with(Intent()) {
                // Only the two success codes are handled. Any other code is ignored.
                when(it.first) {
                    // We use it.first because in the viewmodel we pass a pair, the first parameter is the code and second the result
                    JobDetailViewModel.APPLIED_JOB_SUCCESS -> {
                        // The result sent back to the caller carries the job under "updatedJob"
                        // with its applied flag flipped.
                        job!!.alreadyApplied = true
                        putExtra("updatedJob", job)
                        setResult(RESULT_OK, this)
                        // To switch the button to unapply
                        setButtonToApply(false)
                    }
                    JobDetailViewModel.UNAPPLIED_JOB_SUCCESS -> {
                        job!!.alreadyApplied = false
                        putExtra("updatedJob", job)
                        setResult(RESULT_OK, this)
                        // To switch the button to apply
                        setButtonToApply(true)
                    }
                }
            }
        }
    }

    /**
     * Method for check if an error occurs
     */
    private fun checkError(errorMessage: String?) {
        // Only whether an error exists matters; a fixed message is shown instead of its text.
        errorMessage?.also {
            // in case not null
            DisplayMessage(containerLayout).shortMessage(getString(R.string.error_try_again))
        }
    }

    private fun getJob(arguments: Job?) {
        arguments?.let {
            setLayout(it)
        }
    }

    private fun setLayout(job: Job) {
        job.name?.let {
            tvNameJob.text = it
        }
        job.description?.let {
            tvDescriptionJob.text = it
        }
        // The date sits above the address, and a missing part becomes an empty line.
        tvDateCityJob.text = getDateAddress(job)
        job.company?.name?.let {
            tvCompanyName.text = it
        }
        // Not yet applied shows the apply action; already applied shows unapply.
        setButtonToApply(!job.alreadyApplied)
    }
    /**
     * Method for add to listeners for the buttons
     */
    private fun setButtonToApply(isVisible: Boolean) {
        // Each call replaces the listener, so only one action is bound at a time.
        when(isVisible) {
            // In case is true we have to show the apply button
            true -> {
                btnApply.text = getString(R.string.apply)
                btnApply.setOnClickListener {
                    viewModel.applyJob(job!!.id)
                }
            }
            // In case is false we have to show the unapply button
            else -> {
                btnApply.text = getString(R.string.unapply)
                btnApply.setOnClickListener {
                    viewModel.unapplyJob(job!!.id)
                }
            }
        }
    }

    /**
     * method for get date and address string one under the other
     */
    private fun getDateAddress(job: Job): String{
        val date = job.date
        val address = job.company?.address
        // Example: a null date and a set address give an empty first line followed by the address.
        return "${date ?: ""}\n${address ?: ""}"
    }

        /**
     *  Method for return to previous activity
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
