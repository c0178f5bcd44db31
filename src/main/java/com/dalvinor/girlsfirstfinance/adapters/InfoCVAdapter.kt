/*
 * Shows a fixed list of CV entries, each with its name and a date range, and reports a tapped
 * entry through onItemSelected, which must be assigned before any tap.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.InfoCV
import kotlinx.android.synthetic.main.item_info_cv.view.*

class InfoCVAdapter(val list: List<InfoCV>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    lateinit var onItemSelected: (InfoCV) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_info_cv,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates this adapter's ViewHolder, so this check passes for
        // every row.
        if (holder is ViewHolder) {
            holder.onBind(list[position])
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: InfoCV) {
            itemView.apply {
                mTitle.text = data.name
                // isCurrent must be non-null or the !! throws; when true the range ends with
                // Current, otherwise the to value follows the dash.
                if (data.isCurrent!!) mDate.text =
                    "From ${data.from} - Current" else mDate.text =
                    "From ${data.from} - ${data.to}"
                setOnClickListener {
                    onItemSelected(data)
                }
            }
        }
    }
}
