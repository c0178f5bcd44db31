/*
 * Shows the app's home screen as one vertical list that mixes daily doses, jobs, meet-ups and
 * services, all served by a single HomeAdapter. On activity creation it first wires the adapter
 * and its click handling, then creates HomeViewModel, shows the loading spinner and asks for data.
 * The view model answers on one of two LiveData streams: data fills the adapter, and a message
 * shows an error alert; both hide the spinner. Jobs and meet-ups open detail screens under request
 * codes 200 and 100. Their updated items come back through onActivityResult and are patched into
 * the adapter.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.adapters.home.HomeAdapter
import com.dalvinor.girlsfirstfinance.adapters.home.MenuHomeItem
import com.dalvinor.girlsfirstfinance.base.BaseAppFragment
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.ui.jobs.jobOpportunity.JobOpportunityDetailActivity
import com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail.MeetUpDetailActivity

class HomeFragment : BaseAppFragment() {

    /**
     * Created with the fragment, so the click handler and later data sets all go to this one
     * instance.
     */
    var homeAdapter: HomeAdapter = HomeAdapter()

    private lateinit var viewModel: HomeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs before the view model exists so the RecyclerView already has its adapter and click
        // handler when data arrives; requireView works here because onCreateView has already
        // returned the inflated layout.
        getHome()

        initViewModel()

        val progress = requireView().findViewById(R.id.loading) as ProgressBar
        progress.visibility = View.VISIBLE

        viewModel.getHomeData()
    }

    private fun getHome() {
        val currentHomeList = ArrayList<MenuHomeItem>()




        currentHomeList.add(
            MenuHomeItem(
                R.string.help,
                R.drawable.ic_bell_simple,
                R.color.colorRedLight
            )
        )

        currentHomeList.add(
            MenuHomeItem(
                R.string.plus_cv,
                R.drawable.ic_my_cv,
                R.color.colorCV
            )
        )

        currentHomeList.add(
            MenuHomeItem(
                R.string.jobs,
                R.drawable.ic_jobs,
                R.color.colorJobsBlueLight
            )
        )

        currentHomeList.add(
            MenuHomeItem(
                R.string.messages,
                R.drawable.ic_corner_notification,
                R.color.colorMessagesPurple
            )
        )

        // Dispatches on the runtime type of the tapped item; items of any other type fall through
        // the when and do nothing.
        homeAdapter.onItemClick = setOnItemClick@{ objItem, position ->
            when (objItem) {
                is DailyDose -> {
                    val dayDose = objItem
                    val url = dayDose.url

                    // A null or empty link is ignored rather than firing ACTION_VIEW with an empty
                    // Uri.
                    if (url == null || url.isEmpty()) {
                        return@setOnItemClick
                    } else {
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(dayDose.url)
                        startActivity(i)
                    }
                }
                is Job -> {
                    val i =
                        Intent(context, JobOpportunityDetailActivity::class.java).putExtra(
                            "ARG_JOB", objItem
                        )
                    // Code 200 must match the job branch in onActivityResult, which reads the
                    // "job" extra.
                    startActivityForResult(i, 200)
                }
                is ServiceItem -> {
                    (activity as MainActivity).openServiceScreen(objItem, this)
                }
                is MeetUp -> {
                    val i =
                        Intent(context, MeetUpDetailActivity::class.java).putExtra(
                            "ARG_MEET_UP", objItem
                        )
                    // Code 100 pairs with the meet-up branch in onActivityResult, which reads the
                    // "meet_up" extra.
                    startActivityForResult(i, 100)
                }
            }
        }

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.adapter = homeAdapter

        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun initViewModel() {
        viewModel = HomeViewModel()
        // Observers use the fragment as lifecycle owner, so updates are delivered only while it is
        // started.
        viewModel.homeLiveData.observe(this, Observer { data ->
            onSuccess(data)
        })
        // The error path also hides the spinner; without this a failed load would leave it
        // spinning under the alert.
        viewModel.showMessageLiveData.observe(this, Observer {
            val progress = requireView().findViewById(R.id.loading) as ProgressBar
            progress.visibility = View.GONE
            showErrorAlert(it)
        })
        // Called only after both observers are attached.
        viewModel.init(context)
    }

    private fun onSuccess(homeData: HomeViewModel.HomeData) {
        val progress = requireView().findViewById(R.id.loading) as ProgressBar
        progress.visibility = View.GONE
        // Each list is force-unwrapped, so a HomeData with any null list throws
        // NullPointerException here.
        homeAdapter.set(
            context,
            homeData.dailyDoseList!!,
            homeData.jobsList!!,
            homeData.meetUpList!!,
            homeData.servicesList!!
        )
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.adapter = homeAdapter
    }

    /**
     * Updates the meet up or job item returned by the detail screens
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as the user backing out of a detail screen, leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 100) {
                // Assumes the detail screen always returns an Intent with an OK result; a null
                // data would throw here.
                val meetUp = data!!.getParcelableExtra<MeetUp>("meet_up")
                homeAdapter.updateItemMeetUp(meetUp)
            }

            if (requestCode == 200) {
                val job = data!!.getParcelableExtra<Job>("job")
                homeAdapter.updateItemJob(job)
            }
        }
    }

    companion object {
        const val REQUEST_ON_RESULT_APPLY = 9
    }
}
