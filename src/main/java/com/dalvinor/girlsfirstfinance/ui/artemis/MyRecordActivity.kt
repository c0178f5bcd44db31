/*
 * Shows the user's records in a vertical list. onCreate builds the list with an empty adapter,
 * registers observers on a new ArtemisViewModel, shows the bottom loading indicator and then asks
 * the view model for the records. The records arrive through getMyRecordLiveData, which hides the
 * loader and replaces the adapter's list. A message on showMessageLiveData hides the loader and
 * shows an error alert instead. Tapping a row opens RecordDetailActivity with that record under
 * the "record" extra.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.MyRecordAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom
import kotlinx.android.synthetic.main.activity_my_record.*

class MyRecordActivity : BaseAppActivity() {

    private lateinit var viewModel: ArtemisViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_record)
        showBack(getString(R.string.my_records))
        // The adapter must be attached before any data arrives, because completeData casts
        // mList.adapter to MyRecordAdapter.
        setUpAdapter()
        setUpViewModel()
        loading.showLoadingBottom(true)
        viewModel.getMyRecords()
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val adapter = MyRecordAdapter()
        adapter.list = emptyList()
        adapter.onItemClick = { record ->
            val intent = Intent(this, RecordDetailActivity::class.java)
            intent.putExtra("record", record)
            startActivity(intent)
        }
        mList.adapter = adapter
    }

    private fun setUpViewModel() {
        viewModel = ArtemisViewModel()
        viewModel.apply {
            getMyRecordLiveData().observe(this@MyRecordActivity, Observer { completeData(it) })
            showMessageLiveData.observe(this@MyRecordActivity, Observer {
                // Inside apply, the bare receiver is the view model, so the activity is named
                // explicitly.
                this@MyRecordActivity.loading.showLoadingBottom(false)
                this@MyRecordActivity.showErrorAlert(it)
            })
            // init runs only after both observers are registered.
            init(this@MyRecordActivity)
        }
    }

    private fun completeData(list: List<RecordArtemisEntity>) {
        loading.showLoadingBottom(false)
        (mList.adapter as MyRecordAdapter).list = list
    }

}
