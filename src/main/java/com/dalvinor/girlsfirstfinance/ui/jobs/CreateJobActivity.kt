/*
 * Shows a create-job form whose confirm button checks the company field and then shows a Confirm
 * toast. Every tap runs the check again, so an error shown after one tap disappears on the next
 * tap once the field has text.
 */
package com.dalvinor.girlsfirstfinance.ui.jobs

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.setToolbar

class CreateJobActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_job)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setToolbar("Create Job", null)
        }

        // The check only sets or clears the field error, and the toast is shown after it in both
        // cases.
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            setError()
            Toast.makeText(this, "Confirm", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns true and sets an error when the company field is empty. A filled field returns false
     * and clears any earlier error.
     */
    private fun setError(): Boolean {
        // The !! throws if tilCompany holds no EditText. isEmpty counts every character, so a
        // field containing only spaces counts as filled and returns false.
        return if (findViewById<TextInputLayout>(R.id.tilCompany).editText!!.text.isEmpty()) {
            findViewById<TextInputLayout>(R.id.tilCompany).error = getString(R.string.empty_field)
            true
        } else {
            findViewById<TextInputLayout>(R.id.tilCompany).error = null
            false
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
