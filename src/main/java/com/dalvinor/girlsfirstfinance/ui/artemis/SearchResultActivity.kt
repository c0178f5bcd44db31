/*
 * Runs a record search for the name and surname received from the intent and lists the results.
 * onCreate builds the list adapter, then the view model and its observers, then shows a loading
 * indicator and starts the search. The results observer hides the indicator and replaces the
 * adapter's list. The message observer hides the indicator and shows an error alert. Tapping a
 * result opens RecordDetailActivity with that record.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.RecordAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom
import kotlinx.android.synthetic.main.activity_search_result.*

class SearchResultActivity : BaseAppActivity() {
    private lateinit var viewModel: ArtemisViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        showBack(getString(R.string.search_records))
        setUpAdapter()
        // This call must come before searchRecords, because viewModel is lateinit and reading it
        // before assignment throws.
        setUpViewModel()
        val name = intent.getStringExtra(ARG_NAME)
        val surname = intent.getStringExtra(ARG_SURNAME)
        mName.text = "$name $surname"

        loading.showLoadingBottom(true)
        viewModel.searchRecords(name, surname)
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = RecordAdapter()
        adapter.list = emptyList()
        adapter.onItemClick = {
            val intent = Intent(this, RecordDetailActivity::class.java)
            intent.putExtra("record", it)
            startActivity(intent)
        }
        mList.adapter = adapter
    }

    private fun setUpViewModel() {
        // The view model is created directly, so it is not kept across configuration changes.
        // Recreating the activity builds a new one and runs the search again.
        viewModel = ArtemisViewModel()
        viewModel.getSearchRecordLiveData().observe(this, Observer<List<RecordArtemisEntity>> {
            completeData(it)
        })
        viewModel.showMessageLiveData.observe(this, Observer {
            loading.showLoadingBottom(false)
            showErrorAlert(it)
        })
        viewModel.init(this)
    }

    private fun completeData(list: List<RecordArtemisEntity>) {
        loading.showLoadingBottom(false)
        (mList.adapter as RecordAdapter).list = list
    }

    companion object {
        const val ARG_NAME = "ARG_NAME"
        const val ARG_SURNAME = "ARG_SURNAME"
    }
}
