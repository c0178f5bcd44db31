/*
 * Drives the financial-tools screens under Robolectric. Each test builds an activity, clicks
 * through to the next one and reads its views, while idleFor advances the main looper's clock so
 * delayed work runs. The first test enters from ProfileActivity and goes into the monthly budgets
 * pager. The other tests start FinancialToolsActivity directly through tools(). setUp runs
 * freshBackend before every test.
 */
package com.dalvinor.girlsfirstfinance.ui.profile

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.FinancialTipsActivity
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.RequestLoanActivity
import com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget.MonthlyBudgetsActivity
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The h2000dp qualifier gives every test in this class a screen 2000dp tall.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class FinancialToolsTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * Runs the main-looper tasks that fall due within the next millis of emulated time, so posted
     * delays such as the loan spinner's pass without real waiting.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Creates, starts and resumes a FinancialToolsActivity and returns it, skipping the profile
     * screen.
     */
    private fun tools() = Robolectric.buildActivity(FinancialToolsActivity::class.java).setup().get()

    @Test
    fun theProfileOpensTheToolsAndTheMonthlyBudgetsShowTheirSampleMonths() {
        signedInUser()
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<View>(R.id.includeFinancialTools).performClick()
        val tools = profile.nextActivity() as FinancialToolsActivity
        // The screen's labels are compared as one ordered list: the title first, then the four
        // tool entries.
        assertEquals(listOf("Financial tools", "Monthly budgets", "Loan application status", "Request a loan", "Financial literacy tips"),
            tools.window.decorView.texts())
        // Loan application status opens nothing
        tools.findViewById<View>(R.id.includeLoanAppStatus).performClick()
        // nextStartedActivity takes the recorded intent off the queue, and null means the click
        // started nothing.
        assertNull(shadowOf(tools).nextStartedActivity)

        tools.findViewById<View>(R.id.includeMonthlyBudgets).performClick()
        val budgets = tools.nextActivity() as MonthlyBudgetsActivity
        // One second of looper time lets the budgets screen finish its posted work before the
        // pager and list are read.
        idleFor(1000)
        val pager = budgets.findViewById<ViewPager>(R.id.viewPagerMonthlyBudget)
        val expenses = budgets.findViewById<RecyclerView>(R.id.recyclerView)
        // Page 0 holds the first month, and its two header texts are compared as a list.
        assertEquals(listOf("1730", "April 2019 - Initial Budget $ 3500"), pager.getChildAt(0).texts())
        assertEquals(listOf("Rent", "$800", "Gas", "$150", "Entertainment", "$120", "Cell phone", "$50",
            "Eating out", "$250", "Groceries", "$500"), expenses.texts())
        // Another month's page shows that month's expenses
        pager.currentItem = 4
        // The RecyclerView found once above is read again after the switch to page 4, so the idle
        // must let the page change reach it before its amounts are compared.
        idleFor(1000)
        assertEquals(listOf("Rent", "$600", "Gas", "$120", "Entertainment", "$300", "Cell phone", "$100",
            "Eating out", "$270", "Groceries", "$10"), expenses.texts())
    }

    @Test
    fun requestALoanOnlySpinsFor200Milliseconds() {
        val tools = tools()
        tools.findViewById<View>(R.id.includeRequestLoan).performClick()
        val loan = tools.nextActivity() as RequestLoanActivity
        val button = loan.findViewById<View>(R.id.btnRequestLoan)
        val loading = loan.findViewById<View>(R.id.loadingRequestLoan)

        // The click hides the button as INVISIBLE, so it keeps its space, and shows the spinner in
        // the same frame.
        button.performClick()
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(View.INVISIBLE, button.visibility)
        // After 200ms of looper time the spinner is GONE and the button is visible again.
        idleFor(200)
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun theTipsAreNumberedAndTheFirstOneFolds() {
        val tools = tools()
        tools.findViewById<View>(R.id.includeFinancialTips).performClick()
        val tips = tools.nextActivity() as FinancialTipsActivity
        // Each numbered include holds a row whose tvTitle is read. The list equality below needs
        // these seven ids to match the length of the financialTips array.
        val titles = listOf(R.id.include1, R.id.include2, R.id.include3, R.id.include4, R.id.include5, R.id.include6, R.id.include7)
            .map { tips.findViewById<View>(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        // Expected titles are built from the string array: element i becomes its 1-based number, a
        // space and the tip. So index 0 reads "1 " followed by the first tip.
        assertEquals(tips.resources.getStringArray(R.array.financialTips).mapIndexed { i, tip -> "${i + 1} $tip" }, titles)

        val first = tips.findViewById<View>(R.id.include1)
        val detail = tips.findViewById<View>(R.id.includeLayout1)
        // The first tip's detail starts expanded. Each click on its header toggles the detail
        // between VISIBLE and GONE and turns the icon between 180 and 0 degrees.
        assertEquals(View.VISIBLE, detail.visibility)
        first.performClick()
        assertEquals(View.GONE, detail.visibility)
        assertEquals(180f, first.findViewById<ImageView>(R.id.ivIcon).rotation)
        first.performClick()
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals(0f, first.findViewById<ImageView>(R.id.ivIcon).rotation)
    }
}
