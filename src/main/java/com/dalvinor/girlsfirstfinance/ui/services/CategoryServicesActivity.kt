/*
 * Shows service categories in a two-column grid, loads them through CategoryServicesViewModel and
 * reruns the query whenever the search text changes. Each CategoryServicesState the view model
 * emits drives the bottom loading bar, the empty-list label, the grid contents and a short error
 * message. The page field is shared between requests and rendering: while it is 1, arriving
 * results replace the adapter list, and otherwise they are appended. Tapping a category opens
 * ServicesSelectActivity with that category's id as an extra.
 */
package com.dalvinor.girlsfirstfinance.ui.services

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceCategoryAdapter
import com.dalvinor.girlsfirstfinance.adapters.ServiceCategoryItem
import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory
import com.dalvinor.girlsfirstfinance.ui.services.services_selected_category.ServicesSelectActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.listenerAfterTextChanged
import com.dalvinor.girlsfirstfinance.utils.setToolbar

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_search_rv.*

class CategoryServicesActivity : AppCompatActivity() {

    private lateinit var viewModel: CategoryServicesViewModel
    // Read when results arrive to choose between replacing and appending adapter items; a search
    // resets it to 1.
    private var page = 1
    private lateinit var displayMessage: DisplayMessage
    var adapter = ServiceCategoryAdapter()

    companion object {
        // Intent extra key under which the tapped category's id is passed to
        // ServicesSelectActivity.
        const val EXTRA_CATEGORY_ID = "toGetServicesFromThisCategory"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_rv)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setToolbar(getString(R.string.services), R.drawable.ic_back)
        }
        displayMessage = DisplayMessage(containerLayout)
        // The text is set once here; getServiceCategories only toggles its visibility depending on
        // whether a result list is empty.
        tvMessage.text = getString(R.string.empty_service_category)
        setUpAdapter()
        setUpViewModel()
        // The first load requests page 1 with no keyword.
        viewModel.getCategoryServices(page)

        // Get search view
        val searchView = layoutSearch.findViewById<EditText>(R.id.etSearch)
        // Every text change starts a new request, and the view model disposes the previous one.
        searchView.listenerAfterTextChanged { text ->
            searchCategory(text)
        }

    }

    private fun searchCategory(keyword: String) {
        // Resetting to 1 makes the next result replace the grid instead of extending it.
        page = 1
        /** Search */
        viewModel.getCategoryServices(page, keyword)
    }

    private fun setUpViewModel() {
        viewModel = ViewModelProvider(this, ViewModelFactory(application)).get(CategoryServicesViewModel::class.java)
        viewModel.stateView.observe(this, Observer {
            // A null state is skipped, so update always receives a value.
            it?.let {
                update(it)
            }
        })
    }

    /**
     * Update all view in this activity
     *
     * @param state get the state to update the view
     */
    private fun update(state: CategoryServicesState) {
        showLoading(state.loading)
        getServiceCategories(state.serviceCategories)
        checkError(state.error)
    }

    private fun showLoading(loading: Boolean?) {
        loading?.let {
            bottomLoading.visibility = if (it) View.VISIBLE else View.GONE
        }
    }

    // The view model sets serviceCategories to null while loading and on error, so only a
    // successful response reaches the adapter; an empty list shows tvMessage and clears the grid.
    private fun getServiceCategories(serviceCategories: MutableList<ServiceCategory>?) {
        serviceCategories?.let {
            tvMessage.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            // With no scheduler in the chain, this subscription runs synchronously, so the adapter
            // is updated on the calling thread before the method returns.
            buildItemsForAdapter(it).subscribe { items ->
                if (page == 1) {
                    adapter.list = items.toMutableList()
                } else {
                    adapter.addNextPage(items)
                }
            }
        }
    }

    private fun buildItemsForAdapter(serviceCategories: MutableList<ServiceCategory>): Observable<List<ServiceCategoryItem>> {
        // Maps each ServiceCategory to a ServiceCategoryItem and collects the items into one list;
        // because just emits a single source list, exactly one list is emitted.
        return Observable.just(serviceCategories).concatMapSingle {
            Observable.fromIterable(it).map { category ->
                ServiceCategoryItem.build(category)
            }.toList()
        }
    }

    private fun checkError(error: String?) {
        error?.let {
            // Shows the throwable's message; a null message skips this because of the let.
            displayMessage.shortMessage(error)
        }
    }

    /**
     * Setup the adapter for service category
     */
    private fun setUpAdapter() {
        // Two columns per row.
        recyclerView.layoutManager = GridLayoutManager(this,2);
        recyclerView.adapter = adapter
        adapter.onItemClick = {
            val intent = Intent(this, ServicesSelectActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY_ID, it.id)
            startActivity(intent)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar back icon through the normal back handling, which finishes this
        // activity.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
