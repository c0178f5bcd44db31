/*
 * Shows subcategories, with a check mark on each one whose `isSelected` is true. A tap only hands
 * the entity to `onSubcategorySelected`. The adapter never changes `isSelected` itself, so the
 * caller must update the entities and notify the adapter before the marks move.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.finance.SubcategoryEntity

class SubcategoryAdapter(val list: MutableList<SubcategoryEntity>) : RecyclerView.Adapter<SubcategoryAdapter.ViewHolder>() {

    /**
     * Must be assigned before any row is tapped, or the click throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onSubcategorySelected: (SubcategoryEntity) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_subcategory, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun onBind(data: SubcategoryEntity){

            // Both branches set the visibility because holders are reused, and a mark left over
            // from an earlier item would otherwise stay.
            if (data.isSelected){
                itemView.findViewById<ImageView>(R.id.mMark).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.mMark).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.mSubcategoryName).text = data.name

            // The entity bound here is captured, so the callback gets whichever item the row
            // showed last.
            itemView.setOnClickListener {
                onSubcategorySelected.invoke(data)
            }

        }
    }
}
