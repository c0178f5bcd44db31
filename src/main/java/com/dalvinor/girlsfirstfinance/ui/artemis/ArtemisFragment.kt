/*
 * Acts as the home screen of the Artemis section: it adds a logout action to the host toolbar,
 * opens the record, search and my-records screens from three text views, and shows a liability
 * notice once. The host activity is cast to MainActivity, so hosting this fragment in any other
 * activity throws ClassCastException.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog

class ArtemisFragment : BaseServiceFragment() {

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        return inflater.inflate(R.layout.fragment_artemis, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).showToolbarOption(getString(R.string.logout)) {
            // Logout clears the stored Artemis user and then leaves this screen through the
            // activity's back handling.
            SharedPreferencesManager.removeUserArtemis(context)
            (activity as MainActivity).onBackPressed()
        }

        (requireView().findViewById<TextView>(R.id.mRecord)).setOnClickListener {
            startActivity(Intent(context, RecordActivity::class.java))
        }

        (requireView().findViewById<TextView>(R.id.mSearch)).setOnClickListener {
            startActivity(Intent(context, SearchActivity::class.java))
        }

        (requireView().findViewById<TextView>(R.id.mMyRecords)).setOnClickListener {
            startActivity(Intent(context, MyRecordActivity::class.java))
        }

        if (SharedPreferencesManager.mustShowArtemisPopUp(context)){
            // The flag is cleared before the dialog is shown, so the notice appears only once,
            // even if this view is created again.
            SharedPreferencesManager.setArtemisPopUp(false, context)
            AppDialog.showDialog(context, "Important", "We are not liable for the\ntruth of the information")
        }
    }

}
