/*
 * Collects a new record from a form with date and time pickers and gallery photo attachments, then
 * saves it in two steps. On confirm, the required fields are checked, a progress dialog appears,
 * and the adapter's images go to sendPhotos. The attachment ids come back on photoLoaderLiveData,
 * and onSuccessPhotos sends them with every form value to createRecord. getCreateRecordLiveData
 * then closes the dialog, shows a toast and finishes; a message on showMessageLiveData closes the
 * dialog and shows an error. Picked images reach the adapter through onActivityResult under
 * request code 100.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.PhotoAttachmentAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.getText
import kotlinx.android.synthetic.main.activity_record.*
import java.util.Calendar

class RecordActivity : BaseAppActivity() {

    /**
     * Assigned in initViewModel during onCreate; every later callback assumes it is already set.
     */
    lateinit var viewModel: ArtemisViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        showBack(getString(R.string.record))
        initViewModel()

        mLabelDate.setOnClickListener { openDatePicker() }
        mLabelTime.setOnClickListener { openTimePicker() }
        mUploadPicture.setOnClickListener { openGallery() }
        mPhotoList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mPhotoList.adapter = PhotoAttachmentAdapter()
        btnConfirm.setOnClickListener {
            if(validate()){
                showProgressDialog()
                // Only the photos are uploaded here; the record itself is created later, when the
                // attachment ids arrive, so the progress dialog stays up across both calls.
                viewModel.sendPhotos((mPhotoList.adapter as PhotoAttachmentAdapter).getImages())
            }
        }
    }

    private fun initViewModel() {
        viewModel = ArtemisViewModel()
        viewModel.apply {
            getCreateRecordLiveData().observe(this@RecordActivity, Observer{
                onSuccess()
            })
            photoLoaderLiveData.observe(this@RecordActivity, Observer{
                onSuccessPhotos(it)
            })
            showMessageLiveData.observe(this@RecordActivity, Observer{
                hideProgressDialog()
                showErrorAlert(it)
            })
            init(this@RecordActivity)
        }
    }

    /**
     * The form fields are read when the upload finishes, not when the button was tapped, so the
     * values sent are whatever the fields hold at that moment.
     */
    private fun onSuccessPhotos(attachmentIds: List<Int>) {
        viewModel.createRecord(
                listAttachmentId = attachmentIds,
                name = mName.getText(),
                surname = mSurname.getText(),
                date = mDate.getText(),
                time = mTime.getText(),
                location = mLocation.getText(),
                description = mDescription.getText(),

                phoneNumber = mPhoneNumber.getText(),
                facebook =  mFacebook.getText(),
                instagram = mInstagram.getText(),
                twitter = mTwitter.getText(),
                linkedin = mLinkedin.getText(),
                occupation = mOccupation.getText(),
                receiveNotifications = mReceiveNotification.isChecked
        )
    }

    private fun onSuccess(){
        hideProgressDialog()
        Toast.makeText(this, "The record was saved successfully", Toast.LENGTH_SHORT).show()
        finish()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK)
        // With multiple selection the picked images come back in clipData, a single one in data.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.type = "image/*"
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100)
    }

    private fun openDatePicker() {
        val today = Calendar.getInstance()
        val year = today.get(Calendar.YEAR)
        val month = today.get(Calendar.MONTH)
        val day = today.get(Calendar.DAY_OF_MONTH)
        // Calendar months are zero-based, and the listener's month is zero-based too, so it is
        // passed straight to Calendar.set.
        DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val dateSelected = Calendar.getInstance()
            dateSelected.set(Calendar.YEAR, year)
            dateSelected.set(Calendar.MONTH, month)
            dateSelected.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            mDate.editText!!.setText(DateUtils().convertFromDateToString(dateSelected.time, "dd MMM. yyyy").capitalize())
        }, year, month, day).show()
    }

    private fun openTimePicker() {
        // cal keeps today's date; only its hour and minute are changed and formatted.
        val cal = Calendar.getInstance()
        val timeSetListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            mTime.editText!!.setText(DateUtils().convertFromDateToString(cal.time, "hh:mm aa").capitalize())
        }
        // false selects the 12-hour picker, which matches the "hh:mm aa" format used in the
        // listener.
        TimePickerDialog(this, timeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show()
    }

    private fun validate(): Boolean {
        // && stops at the first empty field, so only that field is marked with an error; later
        // empty fields are flagged on a later tap.
        return checkIfEmpty(mName) && checkIfEmpty(mSurname) && checkIfEmpty(mDate) && checkIfEmpty(mTime) && checkIfEmpty(mLocation) && checkIfEmpty(mDescription)
    }

    private fun checkIfEmpty(textInput: TextInputLayout): Boolean {
        // Whitespace-only text is not empty, so it passes this check.
        return if (textInput.editText!!.text.toString().isEmpty()) {
            textInput.error = getString(R.string.empty_field)
            false
        } else {
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // data is null when the picker is cancelled.
        if (requestCode == 100 && Activity.RESULT_OK == resultCode && data != null) {
            // Any exception while reading the picked images is caught and dropped, so no images
            // are added in that case.
            try {
                // clipData takes priority; the single data URI is used only when clipData is null,
                // and if both are null nothing is added.
                data.clipData?.let {
                    val count = it.itemCount
                    val list = arrayListOf<Uri>()
                    // Copies each item's URI in picker order before the whole batch is added at
                    // once.
                    for (i in 0 until count) {
                        val imageUri: Uri = it.getItemAt(i).uri
                        list.add(imageUri)
                    }
                    (mPhotoList.adapter as PhotoAttachmentAdapter).addList(list)
                } ?: data.data?.let {
                    (mPhotoList.adapter as PhotoAttachmentAdapter).addList(arrayListOf(it))
                }
            } catch (e: Exception) {

            }
        }
    }

}
