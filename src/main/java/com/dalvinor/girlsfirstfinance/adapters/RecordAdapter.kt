/*
 * Shows record entities as rows of dates and forwards row taps. Assigning list redraws every row.
 * Each bind sets the date text and a fresh click listener that captures that row's record.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity

class RecordAdapter : RecyclerView.Adapter<RecordAdapter.ViewHolder>() {

    var onItemClick: ((data: RecordArtemisEntity) -> Unit)? = null

    /**
     * Replacing the list notifies a full data change, so there is no per-item animation; mutating
     * the old list object in place would not redraw.
     */
    var list: List<RecordArtemisEntity> = listOf()
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: RecordArtemisEntity) {
            // Every record must have a non-null datetime, or binding throws.
            itemView.findViewById<TextView>(R.id.mDate).text = data.datetime!!
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // onItemClick must be assigned before any row is tapped, since the call
                    // asserts it is non-null.
                    onItemClick!!.invoke(data)
                }
            })
        }
    }
}
