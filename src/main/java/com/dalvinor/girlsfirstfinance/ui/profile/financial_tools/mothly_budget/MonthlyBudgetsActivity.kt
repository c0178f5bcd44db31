/*
 * Shows a pager of monthly budget summaries with a list of the selected month's expenses below it.
 * onCreate sets up the toolbar, the view model and the expense list, fills monthExpense, and then
 * calls getMonthlyBudgets. That call fills the pager and links page selection to the expense list.
 * monthExpense must therefore be set before that call and must hold one list per page. The budget
 * and expense data are built in place here rather than loaded.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.financial_tools.mothly_budget

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.monthly_budget.BudgetPagerAdapter
import com.dalvinor.girlsfirstfinance.adapters.monthly_budget.ExpenseDetail
import com.dalvinor.girlsfirstfinance.adapters.monthly_budget.ExpensesAdapter
import com.dalvinor.girlsfirstfinance.adapters.monthly_budget.MonthlyBudgetItem
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import kotlinx.android.synthetic.main.activity_monthly_budgets.*

class MonthlyBudgetsActivity : AppCompatActivity() {

    private lateinit var viewModel: MonthlyBudgetViewModel
    var expensesAdapter = ExpensesAdapter()
    var budgetPagerAdapter = BudgetPagerAdapter()

    // Indexed by pager position: entry i holds the expenses shown when budget page i is selected.
    // It stays empty until onCreate assigns it.
    var monthExpense:List<List<ExpenseDetail>> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monthly_budgets)

        setSupportActionBar(toolbar)
        supportActionBar?.setToolbar(getString(R.string.monthly_budgets), R.drawable.ic_back)

        setUpViewModel()
        // The recycler view gets its adapter here, before getMonthlyBudgets sets that adapter's
        // list.
        setUpAdapter()

        // Sample expenses, one list per budget page
        monthExpense = listOf(
            listOf(
                ExpenseDetail(getString(R.string.rent), 800),
                ExpenseDetail(getString(R.string.gas), 150),
                ExpenseDetail(getString(R.string.entertainment), 120),
                ExpenseDetail(getString(R.string.cell_phone), 50),
                ExpenseDetail(getString(R.string.eating_out), 250),
                ExpenseDetail(getString(R.string.groceries), 500)),
            listOf(
                ExpenseDetail(getString(R.string.rent), 500),
                ExpenseDetail(getString(R.string.gas), 100),
                ExpenseDetail(getString(R.string.entertainment), 100),
                ExpenseDetail(getString(R.string.cell_phone), 60),
                ExpenseDetail(getString(R.string.eating_out), 220),
                ExpenseDetail(getString(R.string.groceries), 100)),
            listOf(
                ExpenseDetail(getString(R.string.rent), 450),
                ExpenseDetail(getString(R.string.gas), 360),
                ExpenseDetail(getString(R.string.entertainment), 520),
                ExpenseDetail(getString(R.string.cell_phone), 80),
                ExpenseDetail(getString(R.string.eating_out), 200),
                ExpenseDetail(getString(R.string.groceries), 50)),
            listOf(
                ExpenseDetail(getString(R.string.rent), 500),
                ExpenseDetail(getString(R.string.gas), 60),
                ExpenseDetail(getString(R.string.entertainment), 90),
                ExpenseDetail(getString(R.string.cell_phone), 60),
                ExpenseDetail(getString(R.string.eating_out), 100),
                ExpenseDetail(getString(R.string.groceries), 220)),
            listOf(
                ExpenseDetail(getString(R.string.rent), 600),
                ExpenseDetail(getString(R.string.gas), 120),
                ExpenseDetail(getString(R.string.entertainment), 300),
                ExpenseDetail(getString(R.string.cell_phone), 100),
                ExpenseDetail(getString(R.string.eating_out), 270),
                ExpenseDetail(getString(R.string.groceries), 10)
            )
        )

        // Must run after monthExpense is assigned, because it reads monthExpense[0] at once; with
        // the initial empty list that read would throw.
        getMonthlyBudgets()


        btnAddNew.setOnClickListener {

        }
    }

    private fun setUpAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = expensesAdapter
    }

    private fun setUpViewModel() {
        // Calling the factory's create directly builds a fresh MonthlyBudgetViewModel on every
        // onCreate instead of going through a ViewModelProvider.
        viewModel =
            ViewModelFactory(application).create(MonthlyBudgetViewModel::class.java)
        // With the activity as owner, states arrive only while it is active, and the let skips
        // null states.
        viewModel.stateView.observe(this, Observer {
            it?.let { update(it)}
        })
    }

    private fun update(state: MonthlyBudgetState) {

    }

    private fun showLoading(loading : Boolean, type: String){
        if(type == "toNextPage")
            expensesAdapter.notifyLoading(loading)

        else if(type == "toNewBudget"){
            btnAddNew.visibility = if (loading) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun getMonthlyBudgets() {

        var test = listOf(
            MonthlyBudgetItem("April 2019", 3500, 1730),
            MonthlyBudgetItem("June 2019", 3000, 1520),
            MonthlyBudgetItem("July 2019", 2100, 2430),
            MonthlyBudgetItem("August 2019", 4300, 3470), MonthlyBudgetItem("September 2019", 2700, 4230)
        )


        viewPagerMonthlyBudget.adapter = budgetPagerAdapter
        budgetPagerAdapter.setItems(test)
        // With a limit equal to the page count, here 5, every budget page stays created whichever
        // one is shown.
        viewPagerMonthlyBudget.offscreenPageLimit = test.size
        mIndicator.setViewPager(viewPagerMonthlyBudget)


        // The first month's expenses are shown at once. The loading flag is raised, then cleared
        // 800 ms later by a Handler created on the main thread's looper.
        expensesAdapter.notifyLoading(true)
        expensesAdapter.list = monthExpense[0]
        Handler().postDelayed({
            expensesAdapter.notifyLoading(false)
        }, 800)

        // Show the expenses of the selected month
        viewPagerMonthlyBudget.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Pages and expense lists match by index, so selecting page 2 ("July 2019") shows
                // the third list (rent 450, gas 360 and so on). A page past monthExpense's size
                // would throw IndexOutOfBoundsException.
                expensesAdapter.list = monthExpense[position]
            }

        })


    }


    override fun onSupportNavigateUp(): Boolean {
        // Up navigation acts like the back button before the default up result is returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
