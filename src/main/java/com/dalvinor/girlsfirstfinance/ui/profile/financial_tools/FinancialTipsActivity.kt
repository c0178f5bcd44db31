/*
 * Shows a screen of numbered financial tips behind a toolbar with a back icon. onCreate sets the
 * toolbar, lets setLayout write each tip title into its header view, and then makes the first
 * header toggle its section. setLayout maps array positions 0 to 6 onto the header views include1
 * to include7, so the string array can hold at most seven entries.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.setToolbar

import kotlinx.android.synthetic.main.activity_financial_tips.*

class FinancialTipsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_financial_tips)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setToolbar(
                getString(R.string.financial_literacy_tips),
                R.drawable.ic_back
            )
        }
        setLayout()

        // The icon starts at 0 degrees, and the click handler below keeps its rotation in step
        // with the section's visibility.
        val view = include1.findViewById<ImageView>(R.id.ivIcon).apply {
            rotation = 0f
        }

        include1.setOnClickListener {
            // The rotation is chosen after visibility flips: a shown section gives 0 degrees and a
            // hidden one gives 180.
            includeLayout1.visibility = if(includeLayout1.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            view.rotation = if(includeLayout1.visibility == View.VISIBLE) 0f else 180f
        }
    }

    private fun setLayout() {
        val titleArray = resources.getStringArray(R.array.financialTips)
        // Each title gets its one-based position as a prefix, e.g. index 2 with "Budget" shows "3
        // Budget".
        titleArray.forEachIndexed { index, s ->
            when(index){
                0-> include1
                1-> include2
                2-> include3
                3-> include4
                4-> include5
                5-> include6
                // An eighth entry (index 7) or any later one reaches the else branch and throws
                // while the screen is being built.
                6-> include7
                else-> throw IllegalArgumentException("invalid position")
            }.findViewById<TextView>(R.id.tvTitle).text = "${index + 1} $s"
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts like the system back button before deferring to the default handling.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
