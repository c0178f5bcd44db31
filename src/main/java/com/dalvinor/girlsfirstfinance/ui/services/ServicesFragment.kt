/*
 * Shows a fixed vertical list of eight services, each built from string and drawable resources,
 * and hands a tapped item to the hosting activity. The view is inflated in onCreateView, and the
 * adapter is wired only in onViewCreated, because the synthetic recyclerView lookup needs the
 * fragment's view to exist first.
 */
package com.dalvinor.girlsfirstfinance.ui.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.BasicAdapter
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import kotlinx.android.synthetic.main.recycler_view.*

class ServicesFragment : Fragment() {

    // Inflates without attaching to container, since the fragment manager attaches the returned
    // view itself.
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the view, so the synthetic recyclerView property
        // resolves to a real view here.
        setUpAdapter()
    }

    private fun setUpAdapter() {
        val adapter = BasicAdapter()
        // Each ServiceItem takes a title, an icon resource and a description, in that order.
        // getString needs the fragment attached to a context, which holds during onViewCreated.
        // The order of this list is the order shown on screen.
        val items = listOf(
            ServiceItem(
                getString(R.string.service_talk_it_through),
                R.drawable.ic_service_talk_it_throught,
                getString(R.string.service_description_talk_it_through)
            ),
            ServiceItem(
                getString(R.string.service_sticky_situation),
                R.drawable.ic_service_sticky_situation,
                getString(R.string.service_description_sticky_situation)

            ),
            ServiceItem(
                getString(R.string.service_rock_your_resume),
                R.drawable.ic_service_rock_your_resume,
                getString(R.string.service_description_rock_your_resume)
            ),
            ServiceItem(
                getString(R.string.service_finance_your_future),
                R.drawable.ic_service_finance_your_future,
                getString(R.string.service_description_finance_your_future)
            ),
            ServiceItem(
                getString(R.string.service_empowered_earner),
                R.drawable.ic_service_empowered_earner,
                getString(R.string.service_description_empowered_earner)
            ),
            ServiceItem(
                getString(R.string.service_meet_your_mentor),
                R.drawable.ic_service_meet_your_mentor,
                getString(R.string.service_description_meet_your_mentor)
            ),
            ServiceItem(
                getString(R.string.service_artemis),
                R.drawable.ic_service_artemis,
                getString(R.string.service_description_artemis)
            ),
            ServiceItem(
                getString(R.string.service_meet_up),
                R.drawable.ic_service_meet_up,
                getString(R.string.service_description_meet_up)
            )
        )
        // The items are set before the adapter is attached at the end, so the first layout already
        // has all eight rows.
        adapter.list = items

        // Vertical and not reversed, so the first item of the list appears at the top.
        recyclerView.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )

        // The host must be a MainActivity, or the click throws ClassCastException.
        adapter.onItemService = { item, _ ->
            (activity as MainActivity).openServiceScreen(item, this@ServicesFragment)
        }

        // Attached last, once the list and the click handler are in place.
        recyclerView.adapter = adapter
    }
}
