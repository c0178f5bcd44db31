/*
 * Shows one record read-only: it takes the record passed in the intent under the "record" key,
 * fills a photo pager when the record has attachments, and copies each text field into its
 * matching input. Everything happens once in onCreate, so the screen does not change if the record
 * changes later.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.os.Bundle
import android.view.View
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.PhotoAttachmentPagerAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity
import kotlinx.android.synthetic.main.activity_record_detail.*

class RecordDetailActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        showBack("Record Detail")
        // The extra must be present, because a null result fails the cast to the non-null type and
        // onCreate throws.
        val record = intent.getParcelableExtra("record") as RecordArtemisEntity

        if (record.attachmentList != null && record.attachmentList!!.isNotEmpty()) {
            mContPhotos.visibility = View.VISIBLE
            mViewPager.adapter = PhotoAttachmentPagerAdapter(record.attachmentList!!, this)
            // The limit equals the attachment count, so every photo page stays alive once it is
            // built; for example, five photos keep all five pages in memory.
            mViewPager.offscreenPageLimit = record.attachmentList!!.size
            mIndicator?.setViewPager(mViewPager)
        }
        else {
            mContPhotos.visibility = View.GONE
        }
        mName.editText!!.setText(record.name)
        mDate.editText!!.setText(record.datetime)
        mLocation.editText!!.setText(record.location)
        mDescription.editText!!.setText(record.description)
        mPhoneNumber.editText!!.setText(record.phoneNumber)
        mFacebook.editText!!.setText(record.facebookUrl)
        mInstagram.editText!!.setText(record.instagramUrl)
        mTwitter.editText!!.setText(record.twitterUrl)
        mLinkedin.editText!!.setText(record.linkedinUrl)
        mOccupation.editText!!.setText(record.occupation)
    }
}
