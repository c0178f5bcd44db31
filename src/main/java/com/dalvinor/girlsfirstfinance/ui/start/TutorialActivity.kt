/*
 * Runs the onboarding walkthrough for visitors with no stored user. It builds four tutorial pages
 * into a ViewPager, and the Next button steps through them. On the last page, Next opens
 * SignInActivity, as the Skip link does from any page. A user already stored by
 * SharedPreferencesManager is sent straight to MainActivity on a fresh task. The Next listener
 * reads the page count from the lateinit adapter that setTutorial initialises.
 */
package com.dalvinor.girlsfirstfinance.ui.start

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.viewpager.widget.ViewPager
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.Tutorial
import com.dalvinor.girlsfirstfinance.adapters.TutorialPagerAdapter
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import com.pixelcan.inkpageindicator.InkPageIndicator

class TutorialActivity : AppCompatActivity() {

    private lateinit var viewPagerAdapter: TutorialPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        //check if user if Logged In
        val user = SharedPreferencesManager.getUser(this)

        if (user != null) {
            intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing Back in
            // MainActivity cannot return to the tutorial.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }


        setTutorial()

        findViewById<AppCompatButton>(R.id.btnNext).setOnClickListener {
            val viewPagerTutorial = findViewById<ViewPager>(R.id.viewPagerTutorial)
            // With four pages, currentItem 3 gives 3 + 1 == 4, so the last page opens sign-in. On
            // pages 0 to 2, Next advances one page with smooth scrolling.
            if (viewPagerTutorial.currentItem + 1 == viewPagerAdapter.count) {
                // The tutorial is not finished here, so pressing Back in sign-in returns to the
                // current page.
                val intent = Intent(this, SignInActivity::class.java)
                startActivity(intent)
            } else {
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.currentItem + 1, true)
            }

        }

        // Skip goes to sign-in from any page without stepping through the rest.
        findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            val intent = Intent(this, SignInActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Fills the page list, then attaches the adapter and indicator. It initialises
     * viewPagerAdapter, which the Next listener needs.
     */
    private fun setTutorial() {
        val tutorialList = ArrayList<Tutorial>()
        // Each page gets a drawable, a title and a description from string resources, plus a
        // header drawable value of 0.
        tutorialList.add(
            Tutorial()
                .setDrawable(R.drawable.ic_service_sticky_situation)
                .setDescription(getString(R.string.text_onboarding_1))
                .setDrawableHeader(0)
                .setTitle(getString(R.string.title_onboarding_1))
        )
        tutorialList.add(
            Tutorial()
                .setDrawable(R.drawable.ic_service_talk_it_throught)
                .setDescription(getString(R.string.text_onboarding_2))
                .setDrawableHeader(0)
                .setTitle(getString(R.string.title_onboarding_2))
        )
        tutorialList.add(
            Tutorial()
                .setDrawable(R.drawable.ic_service_meet_your_mentor)
                .setDescription(getString(R.string.text_onboarding_3))
                .setDrawableHeader(0)
                .setTitle(getString(R.string.title_onboarding_3))
        )
        tutorialList.add(
            Tutorial()
                .setDrawable(R.drawable.ic_service_finance_your_future)
                .setDescription(getString(R.string.text_onboarding_4))
                .setDrawableHeader(0)
                .setTitle(getString(R.string.title_onboarding_4))
        )

        viewPagerAdapter = TutorialPagerAdapter(tutorialList, this)
        val viewPagerTutorial = findViewById<ViewPager>(R.id.viewPagerTutorial)
        viewPagerTutorial.adapter = viewPagerAdapter
        // Setting the offscreen limit to the list size keeps every page alive, so no page is
        // destroyed and rebuilt while swiping.
        viewPagerTutorial.offscreenPageLimit = tutorialList.size
        // The ?. call skips the indicator setup when the layout has no mIndicator view.
        findViewById<InkPageIndicator>(R.id.mIndicator)?.setViewPager(viewPagerTutorial)

    }
}
