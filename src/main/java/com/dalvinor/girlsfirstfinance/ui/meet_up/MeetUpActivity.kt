/*
 * Shows meet-ups in a two-column grid on its own screen, with a toolbar and a search box. onCreate
 * registers the state observer, attaches the adapter and then asks for page 1. Each keyword from
 * the search field reruns that query. Every state the view model emits goes through update, which
 * toggles the bottom loader, replaces the grid on a list result and shows a generic message on
 * error. Tapping an item opens the detail screen under request code 100, and the meet-up it
 * returns goes to the adapter's updateItem.
 */
package com.dalvinor.girlsfirstfinance.ui.meet_up

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.MeetUpAdapter
import com.dalvinor.girlsfirstfinance.adapters.MeetUpItem
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.ui.meet_up.meet_up_detail.MeetUpDetailActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom

class MeetUpActivity : BaseAppActivity() {

    /**
     * Assigned in setUpViewModel; since it is lateinit, using it before then throws.
     */
    private lateinit var viewModel: MeetUpViewModel
    var meetUpAdapter = MeetUpAdapter()

    /**
     * Sent with every request; searchMeetUp puts it back to 1 so a new keyword starts from the
     * first page.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_rv)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setToolbar(getString(R.string.meet_up), R.drawable.ic_back)
        findViewById<TextView>(R.id.tvMessage).text = getString(R.string.empty_meet_up)
        // The observer and adapter are set up before the first request, so a result that arrives
        // at once reaches a grid that can show it.
        setUpViewModel()
        setUpAdapter()
        viewModel.getMeetUps(page)

        val searchView = findViewById<View>(R.id.layoutSearch)
        val etSearch = searchView.findViewById<EditText>(R.id.etSearch)
        // Each keyword passed to this callback restarts the list query through searchMeetUp.
        etSearch.listenerAfterTextChanged {
            searchMeetUp(it)
        }
    }

    private fun searchMeetUp(keyword: String) {
        page = 1
        viewModel.getMeetUps(page,keyword)
    }


    private fun setUpAdapter() {
        // The adapter starts with an empty list and stays empty until the first result arrives.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = meetUpAdapter
        meetUpAdapter.list = emptyList()
        // The clicked value goes to the detail screen under ARG_MEET_UP; request code 100 is what
        // onActivityResult matches.
        meetUpAdapter.onItemClick = {
            val intent = Intent(this, MeetUpDetailActivity::class.java)
            intent.putExtra("ARG_MEET_UP", it)
            startActivityForResult(intent, 100)
        }
    }

    /**
     * The detail hands back the meet-up under "meet_up" with its attendance, and its row is
     * updated, as MeetUpFragment does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Another request code or a non-OK result leaves the grid as it is; with RESULT_OK a data
        // Intent must be present, because it is dereferenced with !!.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            meetUpAdapter.updateItem(data!!.getParcelableExtra("meet_up"))
        }
    }

    private fun setUpViewModel() {
        val factory = ViewModelFactory(application)
        viewModel = factory.create(MeetUpViewModel::class.java)
        viewModel.stateView.observe(this, Observer {
            update(it)
        })

    }

    /**
     * Each emission is read in full, in this order: loader visibility, then any list payload, then
     * any error. One state can therefore fill the grid and also show a message.
     */
    fun update(state: MeetUpState) {
        findViewById<ProgressBar>(R.id.bottomLoading).showLoadingBottom(state.loading)
        checkResultRequest(state.request)
        checkError(state.error)
    }

    /**
     * The pair is a result key and its payload; only GET_MEETUPS_SUCCESS is acted on, and other
     * keys are ignored. The payload is cast without a check, so it must really be a list of
     * MeetUp.
     */
    private fun checkResultRequest(request: Pair<Int, Any>?) {
        request?.let { (key, value) ->
            when (key) {
                // Meet-up list result
                MeetUpViewModel.GET_MEETUPS_SUCCESS -> {
                    getMeetUps(value as List<MeetUp>)
                }

            }
        }
    }

    /**
     * Any non-null error shows the same generic text, whatever the error says; an error of
     * "timeout" still displays text_error_problem. The container must be a LinearLayout, or the
     * typed lookup fails.
     */
    private fun checkError(error: String?) {
        error?.let {
            val view = findViewById<LinearLayout>(R.id.containerLayout)
            DisplayMessage(view).shortMessage(getString(R.string.text_error_problem))
        }
    }

    @SuppressLint("CheckResult")
    private fun getMeetUps(meetUpsList: List<MeetUp>) {
        // An empty result shows the empty_meet_up text set in onCreate, while three meet-ups hide
        // it and fill three cells. Every meet-up needs a name, description and date, since !!
        // throws on null; picture may be null.
        findViewById<TextView>(R.id.tvMessage).visibility = if (meetUpsList.isEmpty()) View.VISIBLE else View.GONE
        // Replaces the adapter contents with this result, as MeetUpFragment does.
        meetUpAdapter.list = meetUpsList.map { MeetUpItem(it, it.name!!, it.description!!, it.date!!, it.picture) }
    }


}
