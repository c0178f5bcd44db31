/*
 * Shows a monthly budget screen with a bar chart of monthly balances and their average, the earned
 * and spent totals for one chosen month, and a list and pie chart of that month's subcategory
 * amounts. onCreate first registers handlers on FinanceViewModel's LiveData, then getAllData asks
 * for the month summary and for the current month's subcategories. The summary is drawn by
 * monthChart, and the subcategory list goes to completeData, which animates the totals and calls
 * categoryChart. mCurrentMonth and mCurrentYear are shared state: getAllData sets them to today,
 * tapping a bar changes them, and the list's click handler reads them. A successful return from
 * CategoryActivity reloads everything, and an accepted amount edit reloads today's month.
 */
package com.dalvinor.girlsfirstfinance.ui.financeYourFuture

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.CategoryBudgetAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.finance.FinanceSubcategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.MonthBudgetEntity
import com.dalvinor.girlsfirstfinance.ui.dialog.EditAmountCategoryDialog
import com.dalvinor.girlsfirstfinance.utils.ProgressBarAnimation
import com.intrusoft.scatter.ChartData
import com.intrusoft.scatter.PieChart
import kotlinx.android.synthetic.main.activity_monthly_budget.*
import java.util.Calendar
import kotlin.math.abs

class MonthlyBudgetActivity : BaseAppActivity() {
    /**
     * Holds a 1–12 month number, for example 3 for March, because the Calendar value is shifted by
     * one before it is stored here.
     */
    var mCurrentMonth: Int = 0
    var mCurrentYear: Int = 0
    private lateinit var viewModel: FinanceViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monthly_budget)
        showBack(getString(R.string.monthly_budget))
        setUpViewModel()
        getAllData()

        mAddNew.setOnClickListener {
            // Request code 100 is the one onActivityResult checks before reloading.
            startActivityForResult(Intent(this@MonthlyBudgetActivity, CategoryActivity::class.java), 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only a RESULT_OK return for request 100 reloads the data, so a cancelled return
            // leaves the screen as it is.
            resultCode == Activity.RESULT_OK && requestCode == 100 -> {
                getAllData()
            }
        }
    }

    private fun getAllData() {
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH)
        viewModel.getFinancialSummary()
        // The dialog is hidden again by completeData on success or by the showMessageLiveData
        // observer on error.
        showProgressDialog()
        // Calendar.MONTH counts from zero, so adding 1 gives the 1–12 value that getData receives.
        mCurrentMonth = calendar[Calendar.MONTH] + 1
        mCurrentYear = calendar.get(Calendar.YEAR)
        viewModel.getData(mCurrentMonth, mCurrentYear)
    }

    private fun setUpViewModel() {
        viewModel = FinanceViewModel()
        viewModel.financialSummaryLiveData.observe(this, Observer {
            monthChart(it)
        })
        viewModel.financeLiveData.observe(this, Observer {
            completeData(it)
        })
        viewModel.editAmountLiveData.observe(this, Observer {
            // After an edit, the list is reloaded for today's month, because edits are only
            // offered for that month.
            val calendar = Calendar.getInstance()
            viewModel.getData(calendar[Calendar.MONTH] + 1, calendar[Calendar.YEAR])
        })
        viewModel.showMessageLiveData.observe(this, Observer {
            // Errors hide the progress dialog too, so it does not stay on screen after a failed
            // load.
            hideProgressDialog()
            showErrorAlert(it)
        })
        // init runs after all observers are registered.
        viewModel.init(this)
    }

    private fun monthChart(financialFinance: List<MonthBudgetEntity>) {
        // sum adds absolute balances, so balances of 100, -50 and 150 give 350; a null balance
        // makes the !! throw.
        var sum = 0f
        for (fi in financialFinance) {
            sum += abs(fi.balance!!)
        }
        viewModel.initBarChart(mBarChat, financialFinance)
        if (financialFinance.size <= 6) {
            // With few months the chart takes the width of its title once laid out
            mTitleChart.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the title width is copied once rather
                    // than on every later layout pass.
                    mTitleChart.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val params = RelativeLayout.LayoutParams(mTitleChart.width, ViewGroup.LayoutParams.MATCH_PARENT)
                    mBarChat.layoutParams = params
                }
            })
        } else {
            // When there are more than six months, the chart gets a fixed width taken from a
            // dimension resource.
            val width = resources.getDimensionPixelSize(R.dimen.chart_width)
            val params = RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
            mBarChat.layoutParams = params
        }
        mBarChat.isHighlightFullBarEnabled = false
        mBarChat.isHighlightPerDragEnabled = false

        mBarChat.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
                Log.i("CHART", "")
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // The entry's x value is used as an index into financialFinance, so bar x
                // positions must match list positions.
                val fi = financialFinance[e!!.x.toInt()]
                showProgressDialog()
                // mCurrentMonth and mCurrentYear record the month on screen; the item-click check
                // compares them against the current month.
                mCurrentMonth = fi.month!!
                mCurrentYear = fi.year!!
                // The average does not depend on the chosen bar; it is recomputed from the same
                // sum and list.
                showAverage(sum, financialFinance)
                viewModel.getData(
                    mCurrentMonth,
                    mCurrentYear
                )
            }
        })
        showAverage(sum, financialFinance)
    }

    private fun showAverage(sum: Float, financialFinance: List<MonthBudgetEntity>) {
        if (sum == 0f) {
            mAverage.setText("$" + String.format("%.2f", 0f))
            return
        }
        // row counts the months whose balance is positive and is used as the divisor; balances
        // 100, -50 and 150 give sum 300 and row 2, shown as $150.00.
        var row = 0f
        for (fi in financialFinance) {
            if (fi.balance!! > 0) {
                row++
            }
        }
        // When sum is nonzero but no balance is positive, $0.00 is shown instead of dividing by
        // zero.
        if (row == 0f) {
            mAverage.setText("$" + String.format("%.2f", 0f))
            return
        }
        mAverage.setText("$" + String.format("%.2f", sum / row))
    }

    private fun completeData(subcategoryEntity: List<FinanceSubcategoryEntity>) {
        hideProgressDialog()
        var totalEarn = 0f
        var totalSpent = 0f
        for (sub in subcategoryEntity) {
            // Negative amounts count as spending, while zero and positive amounts count as
            // earnings.
            if (sub.amount!! < 0) {
                totalSpent += sub.amount!!
            } else {
                totalEarn += sub.amount!!
            }
        }
        // total is the sum of magnitudes and is the base for both progress bars; earnings of 300
        // and spending of -100 give a total of 400, a cash flow of 200, and bars at 75 and 25.
        val total = totalEarn.plus(abs(totalSpent))
        aniPrices(mCashFlow, abs(totalEarn - abs(totalSpent)))
        aniProgressBar(progressBarEarn, totalEarn, total)
        aniProgressBar(progressBarSpent, abs(totalSpent), total)
        aniPrices(mPriceEarn, totalEarn)
        // totalSpent keeps its sign, so this figure animates from 0 down to the negative spending
        // total.
        aniPrices(mPriceSpent, totalSpent)
        // A new layout manager and adapter are created on every load, so the click handler below
        // is attached again each time.
        mCategoryList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mCategoryList.adapter = CategoryBudgetAdapter(subcategoryEntity)
        (mCategoryList.adapter as CategoryBudgetAdapter).onItemClick = {
            // Amounts can only be edited for the current month
            if (mCurrentMonth == Calendar.getInstance().get(Calendar.MONTH) + 1 && mCurrentYear == Calendar.getInstance().get(Calendar.YEAR)) {
                // The dialog gets the tapped subcategory; on accept, that subcategory's id and the
                // chosen counter go to editAmount.
                val accountDialog = EditAmountCategoryDialog(it)
                accountDialog.setOnClickAccept { sub, counter ->
                    showProgressDialog()
                    viewModel.editAmount(sub.id!!, counter)
                }
                accountDialog.show(supportFragmentManager, null)
            }
        }
        categoryChart(subcategoryEntity)
    }

    private fun categoryChart(subcategories: List<FinanceSubcategoryEntity>) {
        val chartData = arrayListOf<ChartData>()
        var total = 0f
        for (fi in subcategories) {
            total += abs(fi.amount!!)
        }
        for (fi in subcategories) {
            val percent =
                ((abs(fi.amount!!) * 100) / total) - 0.01f
            chartData.add(
                ChartData(
                    fi.subcategory!!.name,
                    percent,
                    0,
                    if (fi.subcategory!!.color.isNullOrEmpty()) Color.parseColor("#259d96") else Color.parseColor(
                        fi.subcategory!!.color
                    )
                )
            )
        }
        mCircularChart.setChartData(chartData)
        // The chart is invalidated and laid out again so that it redraws with the new slices.
        mCircularChart.invalidate()
        mCircularChart.requestLayout()
    }

    private fun aniProgressBar(progressBar: ProgressBar, value: Float, total: Float) {
        // The bar animates from 0 to value as a percent of total, so 300 of 400 ends at 75.
        val anim = ProgressBarAnimation(progressBar, 0f, value * 100 / total)
        anim.duration = 700
        progressBar.startAnimation(anim)
    }

    private fun aniPrices(textView: TextView, value: Float) {
        val anim = ValueAnimator.ofFloat(0f, value)
        anim.duration = 700
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // Each frame shows the current animated value with a leading $ and two decimals.
                textView.text = "$" + String.format("%.2f", animation!!.animatedValue)
            }
        })
        anim.start()
    }


}
