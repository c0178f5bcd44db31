/*
 * Lists budget subcategories as a color swatch, a name and an amount that counts up to its value.
 * Each bind looks up the views again and starts a new count-up animation. onItemClick is lateinit
 * and must be set before a row is tapped.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.finance.FinanceSubcategoryEntity

class CategoryBudgetAdapter(val list: List<FinanceSubcategoryEntity>) :
    RecyclerView.Adapter<CategoryBudgetAdapter.ViewHolder>() {

    lateinit var onItemClick: (FinanceSubcategoryEntity) -> Unit

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: FinanceSubcategoryEntity) {

            // A null or empty color falls back to the fixed default. Any other value must be a
            // string that Color.parseColor accepts, such as "#RRGGBB".
            val color: Int =
                if (data.subcategory!!.color == null || data.subcategory!!.color!!.isEmpty()) Color.parseColor(
                    "#259d96"
                )
                else Color.parseColor(data.subcategory!!.color)
            itemView.findViewById<View>(R.id.mColor).setBackgroundColor(color)

            itemView.findViewById<TextView>(R.id.mName).text = data.subcategory!!.name

            // amount must be non-null. Rebinding a recycled row restarts the count from 0.
            itemView.findViewById<TextView>(R.id.mPrice).aniPrices(data.amount!!)

            // Passes the whole entity, not the position, to the click handler.
            itemView.setOnClickListener { onItemClick(data) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_budget, parent, false)
        )
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    /**
     * Counts the shown price up from 0 to value over 700 ms, e.g. 12.5 ends as "$12.50".
     * String.format uses the default locale, so the separator may be a comma.
     */
    private fun TextView.aniPrices(value: Float) {
        val animator = ValueAnimator.ofFloat(0f, value)
        animator.duration = 700
        animator.addUpdateListener { animation ->

            text = "$${String.format("%.2f", animation.animatedValue)}"

        }
        animator.start()
    }
}
