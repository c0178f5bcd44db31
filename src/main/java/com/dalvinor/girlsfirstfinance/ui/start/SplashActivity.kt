package com.dalvinor.girlsfirstfinance.ui.start

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_up.SignUpStep2Activity

/**
 * Routing: no stored user goes to TutorialActivity, a user with a first name goes to MainActivity,
 * and one without goes to SignUpStep2Activity.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //let the layout extend past the screen decorations
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        //check if user if Logged In
        val user = SharedPreferencesManager.getUser(this)

        // Define an Intent for screen you wish to redirect to accordingly to specifications
        var intent = Intent(this, if (user == null) TutorialActivity::class.java else MainActivity::class.java)

        // if user is sign in but did not complete sign up, redirect he/she to SignUpStep2Activity
        if (user != null && user.firstname.isNullOrEmpty()) {
            // A missing or empty first name overrides the MainActivity choice, and the stored user
            // goes along under the "user" extra.
            intent = Intent(this, SignUpStep2Activity::class.java)
            intent.putExtra("user", user)
        }

        //clear back stack
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        // Handler() binds to the looper of the thread running onCreate, so startActivity runs
        // there after DELAY.
        Handler().postDelayed({
            startActivity(intent)
        }, DELAY)
    }

    companion object {
        /**
         * Milliseconds, so the splash screen shows for 2 seconds.
         */
        private const val DELAY = 2000L
    }
}
