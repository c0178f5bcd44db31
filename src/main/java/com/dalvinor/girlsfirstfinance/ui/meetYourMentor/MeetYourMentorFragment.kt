/*
 * Shows a vertical list of mentors fetched through MentorViewModel and opens a profile screen when
 * one is tapped. onViewCreated sets up the list, builds the view model and registers its
 * observers, then shows the loading bar and requests mentors. A list arriving on mentorLiveData
 * hides the bar and installs a new MentorAdapter, while a message on showMessageLiveData hides the
 * bar and shows an error alert instead.
 */
package com.dalvinor.girlsfirstfinance.ui.meetYourMentor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.MentorAdapter
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.entities.Mentor
import com.dalvinor.girlsfirstfinance.utils.showLoadingBottom

class MeetYourMentorFragment: BaseServiceFragment() {

    private lateinit var viewModel: MentorViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mList = requireView().findViewById<RecyclerView>(R.id.mList)
        mList.layoutManager = LinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )

        // Must run before getMentors below, since it creates viewModel, registers the observers
        // and calls init first.
        setUpViewModel()

        val bar = requireView().findViewById<ProgressBar>(R.id.loading)
        bar.showLoadingBottom(true)
        viewModel.getMentors()

    }

    private fun setUpViewModel(){
        viewModel = MentorViewModel()
        // Observers are tied to the fragment's lifecycle, so updates stop reaching them once it is
        // destroyed.
        viewModel.mentorLiveData.observe(this, Observer {
            showData(it)
        })
        viewModel.showMessageLiveData.observe(this, Observer {
            val bar = requireView().findViewById<ProgressBar>(R.id.loading)
            bar.showLoadingBottom(false)
            showErrorAlert(it)
        })
        viewModel.init(context)
    }

    private fun showData(list: List<Mentor>) {

        val bar = requireView().findViewById<ProgressBar>(R.id.loading)
        bar.showLoadingBottom(false)

        val mList = requireView().findViewById<RecyclerView>(R.id.mList)
        // Each emission replaces the adapter with one holding the latest list, and its click
        // handler passes the chosen mentor under the "mentor" key that MentorProfileActivity
        // reads.
        mList.adapter = MentorAdapter(list)

        (mList.adapter as MentorAdapter).onItemSelected = {
            val intent = Intent(context, MentorProfileActivity::class.java)
            intent.putExtra("mentor", it)
            startActivity(intent)
        }
    }

}
