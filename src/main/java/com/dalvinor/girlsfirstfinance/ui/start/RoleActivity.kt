/*
 * Shows a role choice screen with two buttons. Each button opens SignUpActivity and passes the
 * chosen role as a string extra under the ROLE_SELECTED key.
 */
package com.dalvinor.girlsfirstfinance.ui.start

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.ui.start.sign_up.SignUpActivity

class RoleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_role)

        findViewById<AppCompatButton>(R.id.btnEmployee).setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            intent.putExtra(ROLE_SELECTED, ROLE_EMPLOYEE)
            startActivity(intent)
        }

        findViewById<AppCompatButton>(R.id.btnEmployer).setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            intent.putExtra(ROLE_SELECTED, ROLE_EMPLOYER)
            startActivity(intent)
        }
    }

    /**
     * Key and values for the role extra. Code that reads the extra should compare it with
     * ROLE_EMPLOYEE and ROLE_EMPLOYER rather than retyping the literal strings.
     */
    companion object {
        const val ROLE_SELECTED = "user_role"
        const val ROLE_EMPLOYEE = "employed"
        const val ROLE_EMPLOYER = "employer"
    }
}
