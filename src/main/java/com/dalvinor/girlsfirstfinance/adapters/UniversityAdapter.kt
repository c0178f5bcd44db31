/*
 * Shows universities in a RecyclerView, one item_university row each, with the university's name,
 * its country and a logo. Assigning list replaces the data and redraws the rows. Each row's click
 * listener reads onItemClick only when the row is tapped, so the handler can be set before or
 * after the list.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.University
import com.dalvinor.girlsfirstfinance.utils.loadImage

class UniversityAdapter: RecyclerView.Adapter<UniversityAdapter.ViewHolder>() {

    var list: List<University> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            // This is a full refresh with no diffing, so every visible row is rebound even if only
            // one entry changed.
            notifyDataSetChanged()
        }

    var onItemClick: ((University) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_university, parent, false)
    )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(data: University) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = data.name
            itemView.findViewById<TextView>(R.id.tvDescription).text = data.country
            itemView.findViewById<ImageView>(R.id.mLogo).apply {
                clipToOutline = true
                loadImage(data.picture)
            }

            // onItemClick must be set before any row is tapped, because the !! throws when the
            // handler is null.
            itemView.setOnClickListener { onItemClick!!(data) }
        }
    }
}
