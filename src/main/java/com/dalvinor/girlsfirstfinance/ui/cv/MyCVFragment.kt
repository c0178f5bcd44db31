/*
 * Shows the user's CV as a vertical RecyclerView list through MyCvAdapter and forwards the
 * adapter's edit and delete requests to CvViewModel. onViewCreated creates the adapter, then
 * registers the view model observers, then the message helper, and finally requests the user. Both
 * adapterCV and displayMessage are lateinit and are used by the observer handlers. User state
 * drives the loading spinner, an error message and the CV content. The four section streams share
 * updateInfo, which reports a failed save back to the adapter or confirms a successful save or
 * delete.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.my_cv.HeaderSection
import com.dalvinor.girlsfirstfinance.adapters.my_cv.MyCvAdapter
import com.dalvinor.girlsfirstfinance.adapters.my_cv.UserCV
import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage

class MyCVFragment : Fragment(), MyCvAdapter.OnEditInfo {
    private var TAG = MyCVFragment::class.java.simpleName.toUpperCase()
    private lateinit var displayMessage: DisplayMessage
    private lateinit var adapterCV: MyCvAdapter
    private lateinit var viewModel: CvViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpAdapter()
        setUpViewModel()

        displayMessage = DisplayMessage(requireView().findViewById<FrameLayout>(R.id.containerLayout))
        viewModel.getUser()
    }

    private fun setUpViewModel() {
        // The view model is built by ViewModelFactory from the activity's Application, and its
        // LiveData streams are observed with this fragment as the lifecycle owner.
        viewModel = ViewModelFactory(activity!!.application).create(CvViewModel::class.java)
        viewModel.liveDataUser.observe(this, Observer {
            updateUser(it)
        })

        // Education, employment, other experience and language all emit InfoState, so they share
        // one handler.
        viewModel.liveDataEducation.observe(this, Observer {
            updateInfo(it)
        })

        viewModel.liveDataEmploymentH.observe(this, Observer {
            updateInfo(it)
        })

        viewModel.liveDataOtherExp.observe(this, Observer {
            updateInfo(it)
        })

        viewModel.liveDataLanguage.observe(this, Observer {
            updateInfo(it)
        })
    }

    /**
     * The error branch and the success branch exclude each other through the error check. A state
     * that is loading without an error triggers neither branch.
     */
    private fun updateInfo(state: InfoState) {
        if (state.error != null) {
            displayMessage.shortMessage(getString(R.string.try_again))
            val id = state.info!!.id
            adapterCV.notifyInfoCouldntBeSaved(
                state.headerSection,
                if (id == null || id != CvViewModel.INFO_ID_NOT_EXISTENT) state.info.id else null
            )
        }

        if (state.error == null && !state.loading && state.info != null) {
            // The boolean tells the adapter whether the completed request was a delete rather than
            // a post or edit.
            adapterCV.notifyInfoSavedSuccessfully(
                state.headerSection,
                state.info,
                state.typeRequestInfo == TypeRequestInfo.Delete
            )
        }
    }

    /**
     * Adapter callback: toPostEdit true sends the info to postEdit, and false deletes it from the
     * given section.
     */
    override fun onEditInfo(section: HeaderSection, info: Info, toPostEdit: Boolean) {
        if (toPostEdit)
            viewModel.postEdit(section, info)
        else
            viewModel.delete(section, info)

    }


    /**
     * The spinner, the error message and the CV content are handled independently, so one state
     * can hide the spinner, show an error and still refresh the list.
     */
    private fun updateUser(state: UserState) {
        //screenLoading
        requireView().findViewById<ProgressBar>(R.id.screenLoading).visibility =
            if (state.loading) View.VISIBLE else View.GONE

        // Manage Error
        checkError(state.error)

        //User
        val user = state.user
        if (user != null) {
            // The User is converted to UserCV before the adapter receives it along with the
            // context.
            adapterCV.setUserCV(UserCV.build(user), context!!)
        }

    }

    private fun checkError(error: String?) {
        if (error != null)
            displayMessage.shortMessage(getString(R.string.text_error_unknown_try))
    }

    private fun setUpAdapter() {
        adapterCV = MyCvAdapter()
        // Registering the fragment here is what routes the adapter's edit actions to onEditInfo.
        adapterCV.onEditInfo = this

        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.adapter = adapterCV
        // Zeroing the padding replaces whatever padding the recycler_view layout gives the list.
        recyclerView.setPadding(0,0,0,0)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    }
}
