/*
 * Shows the daily dose list in a RecyclerView and opens an item's url in a browser when it is
 * tapped. onViewCreated wires DailyViewModel's LiveData to the fragment before it starts the
 * fetch. Both the data and the error streams hide the loading indicator, so the spinner ends on
 * either outcome.
 */
package com.dalvinor.girlsfirstfinance.ui.dailyTonic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.home.DailyDoseAdapter
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.utils.showLoading

import kotlinx.android.synthetic.main.fragment_list.*

class DailyFragment: BaseServiceFragment() {

    private lateinit var viewModel: DailyViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be attached before getDailyDose runs, because showDailyDose casts
        // mList.adapter to DailyDoseAdapter.
        setUpViewModel()
        setUpAdapter()

        loading.showLoading(true)
        // The result arrives later through the observers registered in setUpViewModel.
        viewModel.getDailyDose()
    }

    private fun setUpAdapter() {
        mList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mList.adapter = DailyDoseAdapter(true)
        val adapter = mList.adapter as DailyDoseAdapter
        adapter.onItemClick = {
            if (!it.url.isNullOrEmpty()) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(it.url))
                startActivity(browserIntent)
            }
        }
    }
    private fun setUpViewModel() {
        // The view model is constructed directly, not through a ViewModelProvider, so each call to
        // onViewCreated makes a new one.
        viewModel = DailyViewModel()
        viewModel.let {
            // The fragment is the lifecycle owner, so updates only reach it while it is started.
            it.dailyDoseLiveData.observe(this, Observer { showDailyDose(it) })
            it.showMessageLiveData.observe(this, Observer {
                loading.showLoading(false)
                showErrorAlert(it)
            })
            it.init(context)
        }
    }

    private fun showDailyDose(dailyDose: List<DailyDose>) {
        loading.showLoading(false)
        val adapter = mList.adapter as DailyDoseAdapter
        // The list is cast to MutableList before it is handed to the adapter.
        adapter.list = dailyDose as MutableList<DailyDose>
    }


}
