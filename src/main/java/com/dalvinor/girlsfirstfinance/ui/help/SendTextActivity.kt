/*
 * Displays the activity_send_text layout under a toolbar titled with the help string and a back
 * icon. Pressing the toolbar's up button calls onBackPressed and then returns the default up
 * result.
 */
package com.dalvinor.girlsfirstfinance.ui.help

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.setToolbar

class SendTextActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_text)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setToolbar(getString(R.string.help), R.drawable.ic_back)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
