/*
 * Shows and edits the user's CV: a summary, lists of education and work history, and a profile
 * picture. The screen first renders the user stored by SharedPreferencesManager. After that,
 * MyCVViewModel's CV live data re-renders it each time a new user arrives. Dialog callbacks show a
 * progress dialog and pass the entered data to the view model. Replies come back as a new user or
 * a message, and both paths hide the progress dialog. Tapping the picture asks for camera and
 * storage permissions, and the resulting bitmap is uploaded as Base64.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.InfoCVAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.InfoCV
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.ConstantsAPI
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.dialog.EditDeleteInfoCVDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.InfoCVDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.SummaryCVDialog
import com.dalvinor.girlsfirstfinance.utils.UtilImage
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.fragment_cv.view.*
import java.text.SimpleDateFormat

class CVFragment : BaseAppFragment() {

    /**
     * Assigned in setUpViewModel, which onViewCreated calls before any click listener can use it.
     */
    lateinit var viewModel: MyCVViewModel
    /**
     * Holds the most recent bitmap returned by the view model for the profile picture.
     */
    private var bitmapProfilePicture: Bitmap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers use the fragment itself as lifecycle owner, so they stay registered until the
        // fragment is destroyed.
        setUpViewModel()

        requireView().mEducationList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().mExperienceList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().ivProfile.clipToOutline = true
        requireView().ivProfile.setOnClickListener {
            checkPermissionsCamera()
        }

        requireView().mEducation.setOnClickListener {
            openInfoCVDialog(true)
        }

        requireView().mExperience.setOnClickListener {
            openInfoCVDialog(false)
        }

        requireView().mSummary.setOnClickListener {
            openSummaryDialog()
        }

        // A stored user is required here, because the !! throws NullPointerException when getUser
        // returns null.
        val user = SharedPreferencesManager.getUser(context)!!
        completeCV(user)
    }

    private fun openSummaryDialog() {
        val summaryCVDialog = SummaryCVDialog()
        summaryCVDialog.onClickSave = {
            showProgressDialog()
            viewModel.sendSummary(it)
        }
        summaryCVDialog.show(requireFragmentManager(), null)
    }

    private fun setUpViewModel() {
        viewModel = MyCVViewModel()

        viewModel.getCVLiveData().observe(this) {
            completeCV(it)
        }

        viewModel.imageLiveData.observe(this) {
            showPhotoSelected(it)
        }

        // Any message from the view model ends the pending progress dialog and is shown as an
        // error.
        viewModel.showMessageLiveData.observe(this) {
            hideProgressDialog()
            showErrorAlert(it)
        }

        viewModel.init(context)
    }

    /**
     * Every save path ends here on success, so the progress dialog is hidden first. Both adapters
     * are then rebuilt from scratch rather than updated in place.
     */
    private fun completeCV(user: User) {
        hideProgressDialog()

        requireView().ivProfile.loadProfilePicture(user.profilePicture)
        (activity as MainActivity).updateProfile()

        // A null or empty bio hides the summary, and the old text is cleared.
        if (user.bio.isNullOrEmpty()) {
            requireView().mSummeryDetail.visibility = View.GONE
            requireView().mSummeryDetail.text = ""
        } else {
            requireView().mSummeryDetail.visibility = View.VISIBLE
            requireView().mSummeryDetail.text = user.bio
        }

        // An empty list still gets an adapter, so the InfoCVAdapter casts below always have one to
        // find.
        if (user.education.isNullOrEmpty()) {
            requireView().mEducationList.adapter = InfoCVAdapter(arrayListOf())
        } else {
            // Entries are shown in ascending order of the date in `from`.
            requireView().mEducationList.adapter = InfoCVAdapter(ArrayList(user.education!!).sortedBy { SimpleDateFormat(ConstantsAPI.DATE_TO_SEND_RECEIVE_INFO).parse(it.from) })
        }

        if (user.employmentHistory.isNullOrEmpty()) {
            requireView().mExperienceList.adapter = InfoCVAdapter(arrayListOf())
        } else {
            // Sorted by `from` like education. A `from` value that doesn't match the
            // DATE_TO_SEND_RECEIVE_INFO pattern makes parse throw ParseException.
            requireView().mExperienceList.adapter = InfoCVAdapter(ArrayList(user.employmentHistory!!).sortedBy { SimpleDateFormat(ConstantsAPI.DATE_TO_SEND_RECEIVE_INFO).parse(it.from) })
        }

        (requireView().mEducationList.adapter as InfoCVAdapter).onItemSelected = {
            openEditDeleteDialog(true, it)
        }

        (requireView().mExperienceList.adapter as InfoCVAdapter).onItemSelected = {
            openEditDeleteDialog(false, it)
        }

    }

    /**
     * A null infoCV opens the dialog for adding, and the accept callback fires. A given infoCV is
     * shown for editing, and the edit callback fires. In both, the boolean from the dialog picks
     * education or experience.
     */
    private fun openInfoCVDialog(isAddEducation: Boolean, infoCV: InfoCV? = null) {
        val dialog = InfoCVDialog(isAddEducation, infoCV)
        dialog.setOnClickAccept { info, addEducation ->
            showProgressDialog()
            if (addEducation) {
                viewModel.addEducation(info)
            } else {
                viewModel.addExperience(info)
            }
        }
        dialog.setOnClickEdit { info, editEducation ->
            showProgressDialog()
            if (editEducation) {
                // The second argument true means edit. The delete path below passes false.
                viewModel.editDeleteEducation(info, true)
            } else {
                viewModel.editDeleteExperience(info, true)
            }
        }
        dialog.show(requireFragmentManager(), null)
    }

    /**
     * Edit reopens InfoCVDialog with the chosen entry. Delete goes straight to the view model and
     * shows no progress dialog.
     */
    private fun openEditDeleteDialog(isEducation: Boolean, infoCV: InfoCV) {
        val dialog = EditDeleteInfoCVDialog(isEducation, infoCV)
        dialog.setOnClickEdit { info, editEducation ->
            openInfoCVDialog(editEducation, info)
        }
        dialog.setOnClickDelete { info, editEducation ->
            if (editEducation) {
                viewModel.editDeleteEducation(info, false)
            } else {
                viewModel.editDeleteExperience(info, false)
            }
        }
        dialog.show(requireFragmentManager(), null)
    }

    /**
     * The Disposable returned by subscribe is not kept, which is the check this annotation
     * silences.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissionsCamera() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe {
                // RxPermissions emits true only when all three permissions are granted. Otherwise
                // nothing happens.
                if (it == true) {
                    viewModel.takePicture(this)
                }
            }
    }

    /**
     * The bitmap is shown before the upload starts. The progress dialog stays until the view model
     * answers with a user or a message.
     */
    private fun showPhotoSelected(bm: Bitmap) {
        requireView().ivProfile.setImageBitmap(bm)
        bitmapProfilePicture = bm
        showProgressDialog()
        val profileBase64: String = UtilImage.encodeToBase64(bitmapProfilePicture!!)
        viewModel.editProfilePicture(profileBase64)
    }

    /**
     * The camera result reaches the view model here, and the resulting bitmap comes back through
     * imageLiveData into showPhotoSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }
}
