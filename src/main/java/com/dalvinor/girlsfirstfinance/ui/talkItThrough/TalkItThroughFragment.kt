/*
 * Lists wellness warriors near the user. The fragment asks for coarse and fine location permission
 * and reads the last known location with RxLocation. It passes that location to the view model,
 * which publishes a list through LiveData that this fragment observes to fill the RecyclerView.
 * The loading indicator is shown during the lookup. It is hidden when data arrives, when the view
 * model posts a message, or when the location cannot be read. Tapping an entry opens
 * WellnessWarriorActivity with that entry as an extra.
 */
package com.dalvinor.girlsfirstfinance.ui.talkItThrough

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.WellnessWarriorAdapter
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.entities.WellnessWarrior
import com.patloew.rxlocation.RxLocation
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_list.*

class TalkItThroughFragment : BaseServiceFragment() {

    // Built with its constructor in setUpViewModel, so each new view gets a fresh instance with no
    // earlier list.
    private lateinit var viewModel: TalkItThroughViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    // Lint cannot see that the location call runs only inside the granted branch below.
    @SuppressLint("MissingPermission")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // This must come before the permission request, because the location callback calls the
        // lateinit viewModel.
        setUpViewModel()

        // If permission is denied, nothing further happens: there is no lookup, no alert, and the
        // list stays empty.
        RxPermissions(this)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        loading.visibility = View.VISIBLE
                        // With no cached location the lookup is empty, which toSingle turns into an
                        // error: both end in the alert.
                        RxLocation(context).location().lastLocation().toSingle()
                                .subscribe({ location ->
                                    if (location != null)
                                        viewModel.getWellnessWarriors(location)
                                    else {
                                        loading.visibility = View.GONE
                                        showErrorAlert("Error getting your current location")
                                    }
                                }, {
                                    loading.visibility = View.GONE
                                    showErrorAlert("Error getting your current location")
                                })
                    }
                }

    }

    private fun setUpViewModel() {
        viewModel = TalkItThroughViewModel()
        // The fragment is the lifecycle owner, so updates reach showData only while it is started.
        viewModel.wellnessLiveData.observe(this, Observer { showData(it) })
        viewModel.showMessageLiveData.observe(this, Observer {
            // A message from the view model ends the loading state just as data does, so the
            // indicator never stays visible after a failed API call.
            loading.visibility = View.GONE
            showErrorAlert(it)
        })
        viewModel.init(context)
    }

    private fun showData(list: List<WellnessWarrior>) {
        loading.visibility = View.GONE
        // Each emission replaces the adapter with a new one built from the full list, and the tap
        // handler is attached to that new adapter.
        mList.adapter = WellnessWarriorAdapter(list)
        (mList.adapter as WellnessWarriorAdapter).onWarriorSelected = {
            val intent = Intent(context, WellnessWarriorActivity::class.java)
            intent.putExtra("wellness_warrior", it)
            startActivity(intent)
        }
    }
}
