/*
 * Lists daily doses in a RecyclerView and chooses one of two row layouts from isList. That choice
 * is fixed at construction and applies to every row. Each row shows a name, a description and a
 * picture. Assigning list redraws every row, and taps go to onItemClick, which must be set before
 * a row is tapped.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.utils.loadImage

class DailyDoseAdapter(val isList: Boolean = false) : RecyclerView.Adapter<DailyDoseAdapter.ViewHolder>() {

    /**
     * The list starts empty, so the adapter shows no rows until one is assigned.
     */
    var list: List<DailyDose> = mutableListOf()
    @SuppressLint("NotifyDataSetChanged")
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    var onItemClick: ((DailyDose) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // When isList is true the rows use item_daily_dose_list, otherwise item_daily_dose. onBind
        // looks up tvTitle, tvDescription and iv by id in both layouts.
        if (isList) {
            return ViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_daily_dose_list, parent, false)
            )
        } else {
            return ViewHolder(
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_daily_dose, parent, false)
            )
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.onBind(item)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: DailyDose) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = data.name
            itemView.findViewById<TextView>(R.id.tvDescription).text = data.description
            itemView.findViewById<ImageView>(R.id.iv).loadImage(data.picture)

            itemView.setOnClickListener { onItemClick!!.invoke(data) }
        }
    }
}
