package com.dalvinor.girlsfirstfinance.adapters.monthly_budget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.dalvinor.girlsfirstfinance.R

class BudgetPagerAdapter : PagerAdapter() {

    private var list: List<MonthlyBudgetItem> = listOf()

    /**
     * Replaces the whole list; notifyDataSetChanged makes the pager read getCount again.
     */
    fun setItems(list: List<MonthlyBudgetItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    // where we layout individual page inside viewpager
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Not attached here because instantiateItem adds it to the container below.
        val view =
                LayoutInflater.from(container.context).inflate(R.layout.item_monthly_budget, container, false)
        val tvAmount = view.findViewById<TextView>(R.id.tvAmount)
        tvAmount.text = list[position].amount.toString()

        val tvInfo = view.findViewById<TextView>(R.id.tvInfo)
        // Example: initialBudget 500 gives "<date> - Initial Budget $ 500".
        tvInfo.text = "${list[position].date} - Initial Budget $ ${list[position].initialBudget}"

        container.addView(view) // manually add view in viewgroup
        return view
    }

    // to invoke removing of page mechanism
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // obj is the view returned by instantiateItem for this page.
        container.removeView(obj as View)
    }

    override fun getCount(): Int = list.size

    // Every page is rebuilt after setItems, so shown pages don't keep the old amounts and dates.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj // each page's key object is its own view
    }
}
