/*
 * Shows the services of one category: the id comes from the launching intent, a ServicesViewModel
 * loads page 1, and each ServicesState it publishes drives the adapter. Loading flags go to the
 * adapter, a non-empty list replaces or extends its items, an empty first page reveals a message,
 * and errors show a generic notice; tapping an item opens the detail screen.
 */
package com.dalvinor.girlsfirstfinance.ui.services.services_selected_category

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceSelectItem
import com.dalvinor.girlsfirstfinance.adapters.ServicesSelectAdapter
import com.dalvinor.girlsfirstfinance.data.entities.Service
import com.dalvinor.girlsfirstfinance.ui.services.detail_service.ServiceDetailActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.setToolbar

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_search_rv.*

class ServicesSelectActivity : AppCompatActivity() {

    companion object {
        /**
         * Key under which the tapped service is put in the intent for the detail screen.
         */
        const val EXTRA_SERVICE = "serviceToShowDetail"
    }

    private var categoryId = 0
    // Page the results belong to; page 1 replaces the adapter list, any other page appends to it.
    var page = 1
    var adapter: ServicesSelectAdapter = ServicesSelectAdapter()

    lateinit var viewModel: ServicesViewModel
    private lateinit var displayMessage: DisplayMessage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_rv)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let {
            it.setToolbar("Services Select", R.drawable.ic_back)
        }

        // A missing extra yields category 0, which is still requested.
        categoryId = intent.getIntExtra("toGetServicesFromThisCategory", 0)

        displayMessage = DisplayMessage(containerLayout)

        tvMessage.text = getString(R.string.empty_services)

        setUpAdapter()
        setUpViewModel()

        // Must run after setUpViewModel, because viewModel is lateinit and would throw if read
        // earlier.
        viewModel.getServices(page, categoryId)
    }

    private fun setUpViewModel() {
        // Kept in the activity's store, so it lives through recreation and is cleared when the
        // activity finishes.
        viewModel = ViewModelProvider(this, ViewModelFactory(application)).get(ServicesViewModel::class.java)
        viewModel.stateView.observe(this, Observer { state ->
            state?.let {
                update(it)
            }
        })
    }

    private fun update(state: ServicesState) {
        state.loading?.let {
            adapter.notifyLoading(it)
        }

        getServices(state.services)

        state.error?.let {
            // The error text from the state is not shown; any non-null error gives the same
            // generic message.
            displayMessage.shortMessage(getString(R.string.text_error_unknown_try))
        }
    }

    private fun getServices(services: List<Service>?) {
        // Null services, as in the loading and error states, leave the list and the message
        // untouched.
        services?.let {
            if (services.isEmpty()) {
                if (page == 1) {
                    tvMessage.visibility = View.VISIBLE
                }
                return
            }

            tvMessage.visibility = View.GONE
            // With no schedulers in this chain, just and fromIterable emit synchronously, so the
            // adapter is updated before this call returns.
            buildItemsForAdapter(services).subscribe { itemsForAdapter ->
                if (page == 1) {
                    adapter.list = itemsForAdapter.toMutableList()
                } else {
                    adapter.addNextPage(itemsForAdapter.toMutableList())
                }
            }
        }
    }

    private fun buildItemsForAdapter(services: List<Service>): Observable<List<ServiceSelectItem>> {
        // Emits the whole list once, maps each service to an item and gathers them back into one
        // list in the same order.
        return Observable.just(services)
            .concatMapSingle {
                Observable.fromIterable(it)
                    .map {
                        ServiceSelectItem.build(it)
                    }
                    .toList()
            }
    }

    private fun setUpAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        adapter.onItemClick = {
            val intent = Intent(this, ServiceDetailActivity::class.java)
            intent.putExtra(EXTRA_SERVICE, it.service)
            startActivity(intent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes through back handling before the default up navigation runs.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
