/*
 * An adapter that always shows exactly one row, inflated from item_empty. It writes its label into
 * mEmptyLabel, and the row fades in through the base class's bind.
 */
package com.dalvinor.girlsfirstfinance.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R

class EmptyAdapter(var label : String) : BaseAnimRecycleView() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderEmpty(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder){
            is ViewHolderEmpty -> {
                holder.onBind(label)
            }
        }
        // Calling super applies the base fade animation once the label has been set.
        super.onBindViewHolder(holder, position)
    }

    override fun getItemCount(): Int {
        return 1
    }

    inner class ViewHolderEmpty(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun onBind(data : String){
            // Reads the adapter's current label, so changing label and rebinding shows the new
            // text.
            itemView.findViewById<TextView>(R.id.mEmptyLabel).text = label
        }
    }

}
