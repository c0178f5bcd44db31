/*
 * Lists expense details and, while loading, appends one extra loading row after them. isLoading
 * starts true, so a fresh adapter shows only that row. getItemCount, getItemViewType and
 * onBindViewHolder all treat position list.size as the loading row exactly when isLoading is set.
 * Assigning list refreshes every row, while notifyLoading announces only the trailing row, so it
 * should be called only when the flag really changes, or the announced insert or remove won't
 * match the count.
 */
package com.dalvinor.girlsfirstfinance.adapters.monthly_budget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.LoadingItem

class ExpensesAdapter : RecyclerView.Adapter<ExpensesAdapter.BaseViewHolder<*>>() {

    private var isLoading: Boolean = true

    var list: List<ExpenseDetail> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun notifyLoading(loading: Boolean) {
        // The flag changes before notifying so getItemCount already reflects the change: with 3
        // expenses, position 3 is inserted and the count becomes 4.
        isLoading = loading
        if (loading) notifyItemInserted(list.size)  // loading row added after the last item
        else notifyItemRemoved(list.size) // loading row removed
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 expenses and loading on, positions 0–2 are budget rows and 3 is the loading row.
        return if (isLoading && position == list.size) {
            TYPE_LOADING
        } else {
            TYPE_BUDGET
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_BUDGET -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_budget, parent, false)
                BudgetHolder(view)
            }
            TYPE_LOADING -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.loading, parent, false)
                LoadingHolder(view)
            }
            else -> throw IllegalArgumentException("invalid view type")
        }
    }

    override fun getItemCount(): Int = list.size + if (isLoading) 1 else 0

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // The type is recomputed from position, so each cast matches the holder created for that
        // type.
        when (getItemViewType(position)) {
            TYPE_BUDGET ->
                (holder as BudgetHolder).bindItem(list[position])
            TYPE_LOADING ->
                (holder as LoadingHolder).bindItem(LoadingItem())
        }
    }

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(item: T)
    }

    inner class BudgetHolder(itemView: View) : BaseViewHolder<ExpenseDetail>(itemView) {

        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)

        override fun bindItem(item: ExpenseDetail) {
            tvName.text = item.name
            // A literal dollar sign before the amount: 25 shows as "$25".
            tvAmount.text = "$${item.amount}"
        }
    }

    inner class LoadingHolder(itemView: View) : BaseViewHolder<Any>(itemView) {

        override fun bindItem(item: Any) {
            // nothing to bind for the loading row
        }
    }

    private companion object {
        const val TYPE_BUDGET = 1
        const val TYPE_LOADING = 2
    }
}
