/*
 * Shows a settings list built from six fixed entries, each a label with an on or off flag.
 * onCreate sets up the toolbar with a back icon, then getSettings fills a SettingsAdapter and
 * attaches it to the recycler view in the shared base layout.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.SettingItem
import com.dalvinor.girlsfirstfinance.adapters.SettingsAdapter
import com.dalvinor.girlsfirstfinance.utils.setToolbar

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_rv)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setToolbar(getString(R.string.settings), R.drawable.ic_back)
        getSettings()
    }

    private fun getSettings() {
        val settingsAdapter = SettingsAdapter()
        // Entries are hard-coded here and nothing is read from storage, so every visit shows the
        // same flags, for example Setting 2 on and Setting 4 off.
        val settingItems = mutableListOf(
            SettingItem("Setting 1", false),
            SettingItem("Setting 2", true),
            SettingItem("Setting 3", true),
            SettingItem("Setting 4", false),
            SettingItem("Setting 5", true),
            SettingItem("Setting 6", false)
        )
        settingsAdapter.setList(settingItems)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = settingsAdapter
        // A vertical, non-reversed linear layout gives one row per entry, in list order.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's back icon closes the screen through back handling before returning the
        // default result.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
