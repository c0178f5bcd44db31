/*
 * Shows a list of RecordArtemisEntity rows in a RecyclerView, each with a name and a date, and
 * reports a tapped row through onItemClick. Assigning a new list redraws every row.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.artemis.RecordArtemisEntity

class MyRecordAdapter : RecyclerView.Adapter<MyRecordAdapter.ViewHolder>() {

    /**
     * Must be set before any row is tapped, because the click handler calls it with !! and throws
     * if it is still null.
     */
    var onItemClick: ((data: RecordArtemisEntity) -> Unit)? = null

    var list: List<RecordArtemisEntity> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(data: RecordArtemisEntity) {
            itemView.findViewById<TextView>(R.id.mName).text = data.name
            // datetime must be non-null for every entry, or binding that row throws.
            itemView.findViewById<TextView>(R.id.mDate).text = data.datetime!!

            // Set again on every bind so that a recycled view reports the entry it currently
            // shows.
            itemView.setOnClickListener {
                onItemClick!!(data)
            }
        }
    }
}
