/*
 * Tests the monthly budget dashboard against budget items added through the API. Each test adds
 * items, opens the dashboard, and compares its rows, four figures, progress bars and both charts
 * with what the items imply. Rows, charts and dialogs fill in only after backend answers and
 * animations, so every check waits through waitFor. waitFor advances the main looper's clock in
 * steps and then allows a further second. The month and year fields are read once per test
 * instance, and the backend summary is queried with them.
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.financial_request.FinancialRequest
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.dialog.EditAmountCategoryDialog
import com.github.mikephil.charting.charts.BarChart
import com.intrusoft.scatter.PieChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MonthlyBudgetTest {

    private lateinit var user: User
    // The month the dashboard opens on, 1-12, taken as the app takes it.
    private val month = Calendar.getInstance()[Calendar.MONTH] + 1
    private val year = Calendar.getInstance()[Calendar.YEAR]

    @Before
    fun setUp() {
        freshBackend()
        // Every test works as this freshly signed-in user; add and stored use its token.
        user = signedInUser()
    }

    private fun add(subcategoryId: Int, amount: Float) {
        // The tests pass positive amounts here, yet the rows they expect show some subcategories
        // as negative, so the sign shown depends on the subcategory.
        APIClient.getClient().addBudgetItem(FinancialRequest.AddBudgetRequest(user.accessToken, subcategoryId, amount))
            .await().getOrThrow()
    }

    /** The backend's items of the current month: subcategory name to amount. */
    private fun stored() = APIClient.getClient().getMonthSummary(user.accessToken, month, year).await().getOrThrow()
        .map { it.subcategory!!.name to it.amount }

    /**
     * Moves the main looper's clock one second, running anything due in that time, such as the
     * figures' animations.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Runs the looper with the clock moving until the condition holds, then lets the figures animate. */
    private fun waitFor(condition: () -> Boolean) {
        // Each poll advances the clock by 100 ms before checking, so delayed work and animations
        // make progress between checks. idleUntil ends with an AssertionError if the condition
        // never holds.
        idleUntil {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            condition()
        }
        settle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.mCategoryList)
        // One string per visible row, with its texts joined by spaces; a name and an amount
        // become, for example, Salary $300.00.
        return (0 until list.childCount).map { list.getChildAt(it).texts().joinToString(" ") }
    }

    /** The figures on screen: cash flow, earned, spent, average. */
    private fun Activity.figures() = listOf(text(R.id.mCashFlow), text(R.id.mPriceEarn), text(R.id.mPriceSpent), text(R.id.mAverage))

    /**
     * Asserts the figures once they show them: the average comes from the summary, which answers
     * apart from the month. A wait that times out still reports the figures shown.
     */
    private fun Activity.assertFigures(vararg expected: String) {
        try { waitFor { figures() == expected.toList() } } catch (timedOut: AssertionError) {}
        assertEquals(expected.toList(), figures())
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; partial
     * matches do not count.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The row of a list that shows the text, clicked. */
    private fun View.clickRow(text: String) {
        var row = withText(text) ?: throw AssertionError("no $text in ${texts()}")
        // Climbs from the text view to the direct child of the RecyclerView, so the click goes to
        // the whole row.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
    }

    /** A tap that lifts over the bar at the index (bars share the chart's width equally). */
    private fun BarChart.tapBar(index: Int) {
        // The twelve bars share the width, so bar i is centred at (i + 0.5) twelfths of it; index
        // 0 on a 1200-pixel chart gives x = 50.
        val x = (index + 0.5f) * width / 12
        val time = SystemClock.uptimeMillis()
        // Down and up come at the same point and time, so the pair reads as a tap and not a drag.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, height / 2f, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, height / 2f, 0))
    }

    /**
     * Opens the dashboard alone, without going through the services screen.
     */
    private fun openDashboard() = Robolectric.buildActivity(MonthlyBudgetActivity::class.java).setup().get()

    @Test
    fun financeYourFutureOpensTheMonthlyBudgetWithTheYearAndTheCurrentMonth() {
        add(101, 300f)
        add(201, 100f)
        // This test reaches the dashboard the way a user does: through the service screen and then
        // its monthly budget button.
        val main = openService(R.string.service_finance_your_future)
        settle()
        main.supportFragmentManager.fragments.filterIsInstance<FinanceYourFutureFragment>().single().requireView()
            .findViewById<View>(R.id.mMonthlyBudget).performClick()
        val budget = main.nextActivity() as MonthlyBudgetActivity

        // The first item shows as earned and the second as spent, with a negative amount.
        waitFor { budget.rows() == listOf("Salary $300.00", "Rent $-100.00") }
        // Earned and spent apart; cash flow and the average of the one month with a balance (200)
        budget.assertFigures("$200.00", "$300.00", "$-100.00", "$200.00")
        // 300 earned and 100 spent out of 400 moved gives 75 and 25 percent.
        assertEquals(75, budget.findViewById<ProgressBar>(R.id.progressBarEarn).progress)
        assertEquals(25, budget.findViewById<ProgressBar>(R.id.progressBarSpent).progress)
        // Twelve bars Jan..Dec; only the current month has a balance, drawn teal
        val chart = budget.findViewById<BarChart>(R.id.mBarChat)
        val bars = chart.data.getDataSetByIndex(0)
        assertEquals(12, bars.getEntryCount())
        // Index 0 is January, so the current month's bar is at month - 1 and holds the 200
        // balance; every other bar is 0.
        assertEquals((1..12).map { if (it == month) 200f else 0f }, (0 until 12).map { bars.getEntryForIndex(it).y })
        assertEquals("Jan", chart.xAxis.valueFormatter!!.getFormattedValue(0f))
        assertEquals("Dec", chart.xAxis.valueFormatter!!.getFormattedValue(11f))
        assertEquals(Color.rgb(37, 157, 150), bars.getColor(month - 1))
        // The pie: each subcategory's share of 400, in its colour
        val pie = budget.findViewById<PieChart>(R.id.mCircularChart).getChartData()
        assertEquals(listOf("Salary", "Rent"), pie.map { it.displayText })
        // Each share is the subcategory's amount over 400. The expected values sit a hundredth
        // below 75 and 25, within a tolerance of 0.001.
        assertEquals(74.99f, pie[0].partInPercent, 0.001f)
        assertEquals(24.99f, pie[1].partInPercent, 0.001f)
        assertEquals(listOf(Color.parseColor("#259d96"), Color.parseColor("#d55e61")), pie.map { it.backgroundColor })
    }

    @Test
    fun aMonthThatSpentMoreThanItEarnedSplitsBothAndHasNoAverage() {
        // 100 earned against 400 spent gives a balance of -300.
        add(101, 100f)
        add(301, 400f)
        val budget = openDashboard()

        waitFor { budget.rows() == listOf("Salary $100.00", "Groceries $-400.00") }
        // As the code has it: cash flow without its sign; the average counts only positive months
        budget.assertFigures("$300.00", "$100.00", "$-400.00", "$0.00")
        // 100 of the 500 moved is 20 percent earned; the other 400 is 80 percent spent.
        assertEquals(20, budget.findViewById<ProgressBar>(R.id.progressBarEarn).progress)
        assertEquals(80, budget.findViewById<ProgressBar>(R.id.progressBarSpent).progress)
        val bars = budget.findViewById<BarChart>(R.id.mBarChat).data.getDataSetByIndex(0)
        // The negative balance is drawn below zero, in a different colour from the positive bar of
        // the first test.
        assertEquals(-300f, bars.getEntryForIndex(month - 1).y)
        assertEquals(Color.rgb(213, 94, 97), bars.getColor(month - 1))
    }

    @Test
    fun tappingAnEmptyMonthShowsItEmptyAndTappingTheCurrentMonthBringsItBack() {
        add(101, 300f)
        val budget = openDashboard()
        waitFor { budget.rows() == listOf("Salary $300.00") }
        val chart = budget.findViewById<BarChart>(R.id.mBarChat)
        val pie = budget.findViewById<PieChart>(R.id.mCircularChart)

        // The next month (January after December) has no items
        chart.tapBar(month % 12)
        // month is 1-based and the bars are 0-based, so the tap on bar month % 12 selects the
        // following month; for month 4 that is index 4, the fifth bar.
        waitFor { budget.rows().isEmpty() }
        // The average of 300 stays because it comes from the summary, not from the month on
        // screen; every other figure is zero.
        budget.assertFigures("$0.00", "$0.00", "$0.00", "$300.00")
        assertTrue(pie.getChartData().isEmpty())

        // month - 1 is the current month's bar, which brings back its row and figures.
        chart.tapBar(month - 1)
        waitFor { budget.rows() == listOf("Salary $300.00") }
        budget.assertFigures("$300.00", "$300.00", "$0.00", "$300.00")
        assertEquals(listOf("Salary"), pie.getChartData().map { it.displayText })
    }

    @Test
    fun editingAnAmountInTheCurrentMonthSavesItForItsSubcategoryAndShowsIt() {
        add(101, 300f)
        add(201, 100f)
        val budget = openDashboard()
        waitFor { budget.rows().size == 2 }

        // Tapping the row opens the amount dialog, prefilled with the stored amount.
        budget.findViewById<View>(R.id.mCategoryList).clickRow("Rent")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = budget.supportFragmentManager.fragments.filterIsInstance<EditAmountCategoryDialog>().single()
        val amount = dialog.requireView().findViewById<EditText>(R.id.etAmount)
        // The prefilled text is the Float as Kotlin prints it, with one decimal place, and
        // negative for this subcategory.
        assertEquals("-100.0", amount.text.toString())
        // The new amount is typed as negative. The backend then holds -250 for that subcategory,
        // and the other item is unchanged.
        amount.setText("-250")
        dialog.requireView().findViewById<View>(R.id.btnAccept).performClick()

        waitFor { budget.rows() == listOf("Salary $300.00", "Rent $-250.00") }
        assertEquals(listOf("Salary" to 300f, "Rent" to -250f), stored())
    }

    @Test
    fun addingABudgetItemNeedsASubcategoryAndAnAmountAndShowsItOnTheDashboard() {
        val budget = openDashboard()
        budget.findViewById<View>(R.id.mAddNew).performClick()
        val category = budget.nextActivity() as CategoryActivity
        val list = category.findViewById<RecyclerView>(R.id.mList)
        waitFor { list.texts().containsAll(listOf("Income", "Salary", "Housing", "Rent", "Groceries")) }
        val add = category.findViewById<View>(R.id.mAdd)
        val amount = category.findViewById<EditText>(R.id.mAmount)

        // No subcategory, then a subcategory with no amount, then one with an amount that is no number
        var refusal: Dialog? = null
        // Each refusal must be a new dialog, not the previous one still on top. It is dismissed
        // and then remembered, so the next call can tell them apart.
        fun refused(text: String) {
            amount.setText(text)
            add.performClick()
            val shown = ShadowDialog.getLatestDialog()
            assertTrue(shown !== refusal)
            assertEquals("Select one subcategory and enter the amount",
                shown.findViewById<TextView>(android.R.id.message).text.toString())
            shown.dismiss()
            refusal = shown
        }
        refused("250")
        // With a subcategory selected, an empty amount and a lone dot are still refused, just like
        // the missing subcategory.
        list.clickRow("Salary")
        refused("")
        refused(".")
        // None of the refusals reached the backend.
        assertTrue(stored().isEmpty())

        amount.setText("250")
        add.performClick()
        // A valid entry saves the item and finishes CategoryActivity.
        waitFor { category.isFinishing }
        assertEquals(listOf("Salary" to 250f), stored())
        // Robolectric does not pass a finished activity's result back on its own, so the result
        // CategoryActivity set is delivered to the dashboard here, and the dashboard then reloads
        // its rows.
        shadowOf(budget).receiveResult(category.intent, shadowOf(category).resultCode, shadowOf(category).resultIntent)
        waitFor { budget.rows() == listOf("Salary $250.00") }
        // With only earnings, cash flow, earned and average all equal the single item, and spent
        // is zero.
        budget.assertFigures("$250.00", "$250.00", "$0.00", "$250.00")
    }
}
