/*
 * Shows the searchable two-column meet-up grid inside a host screen, using the inflated
 * search_with_recycler layout. Setup waits for onActivityCreated, once the view exists. It runs in
 * this order: state observer, then adapter with isSearch set, then the empty-list text, then a
 * first request for page 1. Search keywords rerun the query. Every state passes through update,
 * which toggles the loader, swaps in list results and reports errors. Item taps open the detail
 * screen under code 100, and the returned meet-up goes to the adapter's updateItem.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.MeetUpAdapter
import com.dalvinor.girlsfirstfinance.adapters.MeetUpItem
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail.MeetUpDetailActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom

class MeetUpFragment : BaseServiceFragment() {
    /**
     * Assigned in setUpViewModel before any request; lateinit, so an earlier use throws.
     */
    private lateinit var viewModel: MeetUpViewModel
    var meetUpAdapter = MeetUpAdapter()

    /**
     * Page number sent with queries; searchMeetUp resets it to 1 for each new keyword.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.search_with_recycler, container, false)

    }

    /**
     * requireView is valid here because onCreateView has already returned the inflated view;
     * setUpViewModel runs first, so viewModel is assigned before getMeetUps.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpViewModel()
        setUpAdapter()
        // Set before any result arrives, so the empty state always carries this text.
        requireView().findViewById<TextView>(R.id.tvMessage).text = getString(R.string.empty_meet_up)

        viewModel.getMeetUps(page)

        val searchView = requireView().findViewById<View>(R.id.layoutSearch)
        val etSearch = searchView.findViewById<EditText>(R.id.etSearch)
        // Every keyword the callback delivers restarts the query from the first page.
        etSearch.listenerAfterTextChanged {
            searchMeetUp(it)
        }
    }

    private fun searchMeetUp(keyword: String) {
        page = 1
        viewModel.getMeetUps(page,keyword)
    }

    private fun setUpAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = meetUpAdapter
        meetUpAdapter.list = emptyList()
        // Set here but not on the activity's adapter.
        meetUpAdapter.isSearch = true
        // Calling the fragment's startActivityForResult sends the result back to this fragment's
        // onActivityResult.
        meetUpAdapter.onItemClick = {
            val intent = Intent(context, MeetUpDetailActivity::class.java)
            intent.putExtra("ARG_MEET_UP", it)
            startActivityForResult(intent, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes other than 100 fall through the when; RESULT_OK must come with a data
        // Intent, because of the !!.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    val meetUp = data!!.getParcelableExtra<MeetUp>("meet_up")
                    meetUpAdapter.updateItem(meetUp)
                }

            }
        }
    }


    private fun setUpViewModel() {
        // activity!! needs the fragment to be attached, which holds during onActivityCreated.
        viewModel = ViewModelFactory(activity!!.application).create(MeetUpViewModel::class.java)
        viewModel.stateView.observe(this, Observer {
            // Null emissions are skipped, so update always receives a state.
            it?.let { update(it) }
        })

    }

    fun update(state: MeetUpState) {
        // This layout's loader id is loading, not bottomLoading as in the activity.
        requireView().findViewById<ProgressBar>(R.id.loading).showLoadingBottom(state.loading)
        checkResultRequest(state.request)
        checkError(state.error)
    }

    private fun checkResultRequest(request: Pair<Int, Any>?) {
        // Only GET_MEETUPS_SUCCESS is handled, and its payload is cast to a list of MeetUp without
        // a check.
        request?.let { (key, value) ->
            when (key) {
                // Meet-up list result
                MeetUpViewModel.GET_MEETUPS_SUCCESS -> {
                    getMeetUps(value as List<MeetUp>)
                }

            }
        }
    }

    private fun checkError(error: String?) {
        error?.let {
            // The container must be a ConstraintLayout here; any non-null error shows the same
            // generic text.
            val view = requireView().findViewById<ConstraintLayout>(R.id.containerLayout)
            DisplayMessage(view).shortMessage(getString(R.string.text_error_problem))
        }
    }

    @SuppressLint("CheckResult")
    private fun getMeetUps(meetUpsList: List<MeetUp>) {
        // Empty results show the empty_meet_up message; a list of five hides it and shows five
        // cells.
        requireView().findViewById<TextView>(R.id.tvMessage).visibility = if(meetUpsList.isEmpty()) View.VISIBLE else View.GONE

        // A fresh list replaces the adapter's contents rather than adding to them; name,
        // description and date must be non-null for each meet-up, or !! throws.
        val newList:MutableList<MeetUpItem> = mutableListOf()
        meetUpsList.forEach {
            newList.add(MeetUpItem(it, it.name!!, it.description!!, it.date!!, it.picture))
        }
        meetUpAdapter.list = newList
    }


}
