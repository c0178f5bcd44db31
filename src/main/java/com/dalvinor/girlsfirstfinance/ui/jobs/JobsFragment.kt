/*
 * Shows a paged, searchable two-column grid of jobs from JobsViewModel. The fragment keeps the
 * paging state (page, keyword, noMorePages) and passes it to viewModel.getJobs. Each JobsState the
 * view model emits goes through update, which toggles the loading bar, shows any error and then
 * either replaces the list (page 1) or appends to it. Tapping a job opens its detail screen with
 * request code 200, and a job returned from there is handed to the adapter.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.JobsAdapter
import com.dalvinor.girlsfirstfinance.adapters.JobsItem
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.ui.jobs.jobOpportunity.JobOpportunityDetailActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.JobsState
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom

/**
 * Lists jobs in a two-column grid, asks the next page at the end of the list and restarts at page 1
 * on each search change. Users with the "employer" role also get a create-job button.
 */
class JobsFragment : BaseServiceFragment() {

    /**
     * Position of the last tapped job, set in the click handler before the detail screen opens.
     */
    var posSelectedJob: Int? = null
    lateinit var jobsAdapter: JobsAdapter

    private lateinit var viewModel: JobsViewModel
    /**
     * Page of the latest request. getJobs reads it when a result arrives to choose between
     * replacing and appending, so it already holds the requested page.
     */
    private var page: Int = 1
    private var keyword: String? = null
    /**
     * Holds whether the last delivered page came back empty; when true, the scroll listener asks
     * for nothing more.
     */
    private var noMorePages = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.search_with_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer is registered before the adapter exists. LiveData only delivers to a
        // started observer, so jobsAdapter is set by the time update first runs.
        setUpViewModel()
        setUpAdapter()
        requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.empty_jobs)
        viewModel.getJobs(page = page)

        requireView().findViewById<View>(R.id.layoutSearch).findViewById<EditText>(R.id.etSearch).listenerAfterTextChanged { searchJob(it) }

        requireContext().let {
            // The create button is set up only when a stored user has the role "employer".
            if (SharedPreferencesManager.getUser(it) != null) {
                if (SharedPreferencesManager.getUser(it)!!.userRole == "employer") {
                    requireView().findViewById<Button>(R.id.btn).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn).text =
                        getString(R.string.create_a_job)
                    requireView().findViewById<Button>(R.id.btn).setOnClickListener {
                        startActivity(
                            Intent(
                                context,
                                CreateJobActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 200 is the request code used when the grid opens JobOpportunityDetailActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            val job = data!!.getParcelableExtra<Job>("job")
            jobsAdapter.updateItem(job)
        }

    }

    private fun setUpAdapter() {
        jobsAdapter = JobsAdapter()
        jobsAdapter.isSearch = true
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = jobsAdapter
        jobsAdapter.onItemJob = { job, i ->
            posSelectedJob = i
            val intent = Intent(context, JobOpportunityDetailActivity::class.java)
            intent.putExtra("ARG_JOB", job)
            startActivityForResult(intent, 200)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        // At the end of the list the next page is asked, one at a time, until a page comes back
        // empty.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the grid cannot scroll further down. The
                // loading check keeps a second request from starting while one is pending.
                // stateView always has a value because the view model sets one when it is created.
                if (!recyclerView.canScrollVertically(1) && !noMorePages && !viewModel.stateView.value!!.loading) {
                    page++
                    viewModel.getJobs(page, keyword)
                }
            }
        })
    }

    private fun searchJob(key: String) {
        page = 1
        // The keyword is kept so later pages of this search use the same filter. Page 1 makes the
        // next result replace the list.
        keyword = key
        viewModel.getJobs(page, key)
    }

    private fun setUpViewModel() {
        val application = requireActivity().application
        // create is called on the factory directly, so each call builds a fresh JobsViewModel
        // rather than one held by a ViewModelProvider.
        viewModel = ViewModelFactory(
            application).create(JobsViewModel::class.java)
        viewModel.stateView.observe(this, Observer { state ->
            if (state != null) {
                update(state)
            }
        })
    }

    private fun update(state: JobsState) {
        requireView().findViewById<ProgressBar>(R.id.loading).showLoadingBottom(state.loading)
        checkError(state)
        getJobs(state.jobs)
    }

    private fun checkError(state: JobsState) {
        state.error?.let {
            DisplayMessage(requireView().findViewById(R.id.containerLayout))
                .shortMessage(it)
        }
    }

    @SuppressLint("CheckResult")
    private fun getJobs(jobs: List<Job>?) {
        // jobs is null while a request is loading and after an error, so this block runs only for
        // delivered results.
        jobs?.let {
            // The empty message appears only when the first page is empty. An empty later page
            // just ends paging.
            if (jobs.isEmpty() && page == 1) {
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
            }

            // Each Job needs a name, a company with a name, and a date. A null in any of these
            // throws here.
            val jobsJobItem = jobs.mapTo(arrayListOf()) {
                JobsItem(
                    jobFunction = it.name!!,
                    companyName = it.company?.name!!,
                    date = it.date!!,
                    image = it.company?.logo,
                    job = it
                )
            }

            // A next page is added below the jobs already shown.
            noMorePages = jobs.isEmpty()
            // Example: if page 2 returns 10 jobs while 20 are shown, the list grows to 30. If page
            // 3 then returns none, noMorePages becomes true and the list stays at 30.
            jobsAdapter.list = if (page == 1) jobsJobItem else jobsAdapter.list + jobsJobItem
        }

    }

    companion object {
        const val UPDATED_JOB = "updatedJob"
        const val NAME_EXTRA_JOB = "selectedJob"
        const val REQUEST_ON_RESULT_APPLY = 9
    }

}
