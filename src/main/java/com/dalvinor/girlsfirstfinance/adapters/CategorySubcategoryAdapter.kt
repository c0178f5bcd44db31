/*
 * Shows one header row per category, each with a nested list of its subcategories, and keeps at
 * most one subcategory selected across all categories. Tapping a header flips the category's
 * isOpen flag and redraws only that row. A pick in any nested list rewrites isSelected on every
 * subcategory of every category and then redraws all rows, so each nested list is rebuilt from
 * those flags; getSubcategorySelected reads the result back.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.finance.CategoryEntity
import com.dalvinor.girlsfirstfinance.data.entities.finance.SubcategoryEntity

import kotlinx.android.synthetic.main.item_category_header.view.*

class CategorySubcategoryAdapter(val list: List<CategoryEntity>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var onSubcategorySelected: (subcategory: SubcategoryEntity) -> Unit

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderHeader(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_header, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderHeader -> holder.onBind(list[position])
        }
    }

    inner class ViewHolderHeader(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind, so the click listener and the nested adapter are replaced each time
         * the row is redrawn.
         */
        fun onBind(data: CategoryEntity) {
            // change the subcategory visibility
            if (data.isOpen) {
                itemView.mSubcategory.visibility = View.VISIBLE
                itemView.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0)
            } else {
                itemView.mSubcategory.visibility = View.GONE
                itemView.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0)
            }
            itemView.mName.text = data.name

            itemView.setOnClickListener {
                data.isOpen = !data.isOpen
                // Redrawing this row is what applies the new isOpen state, since changing the flag
                // alone leaves the views as they are.
                notifyItemChanged(adapterPosition)
            }

            // create the recyclerview
            itemView.mSubcategory.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
            // Every category must have non-null subcategories, or binding throws.
            itemView.mSubcategory.adapter = SubcategoryAdapter(data.subcategories!!)
            (itemView.mSubcategory.adapter as SubcategoryAdapter).onSubcategorySelected = { subcategory ->
                for (sub in list) {
                    for (item in sub.subcategories!!) {
                        // Matching is by name across all categories, so subcategories with the
                        // same name in different categories change together. Example: picking an
                        // unselected name sets it true and all others false; picking it again sets
                        // it false, leaving none selected.
                        if (item.name == subcategory.name) {
                            item.isSelected = !subcategory.isSelected
                        } else {
                            item.isSelected = false
                        }
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    // Scans categories in list order and returns the first selected subcategory, or null when none
    // is selected.
    fun getSubcategorySelected(): SubcategoryEntity? {
        for (item in list) {
            for (subcategory in item.subcategories!!) {
                if (subcategory.isSelected) return subcategory
            }
        }

        return null
    }

}
