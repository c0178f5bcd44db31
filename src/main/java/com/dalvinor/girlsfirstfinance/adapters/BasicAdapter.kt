/*
 * Shows a list of ServiceItem values as image-and-label rows in a RecyclerView and can force every
 * row to one width. Assigning list redraws all rows. setWidthItem only affects rows whose
 * ViewHolder is created after the call, because the width is applied once, in the holder's init
 * block. onItemService is lateinit and must be assigned before any row is tapped.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R

class BasicAdapter : RecyclerView.Adapter<BasicAdapter.ViewHolder>() {

    var list: List<ServiceItem> = listOf()
        set(newValue) {
            field = newValue
            // Refreshes every row with no diffing, so even a one-item change rebinds the whole
            // list.
            notifyDataSetChanged()
        }
    private var width: Int? = null
    lateinit var onItemService: (ServiceItem, Int) -> Unit

    /**
     * Stores the width in pixels and returns this so the call can be chained, e.g. 100 dp at
     * density 2.0 becomes 200 px.
     */
    fun setWidthItem(width: Int, context: Context): BasicAdapter {
        this.width = dpToPx(width, context)
        return this
    }

    private fun dpToPx(dp: Int, context: Context): Int {
        val resources = context.resources
        return Math.round(dp * resources.displayMetrics.density)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv = itemView.findViewById<TextView>(R.id.tv)
        var iv = itemView.findViewById<ImageView>(R.id.iv)
        var parent = itemView.findViewById<LinearLayout>(R.id.layout)

        init {
            iv.clipToOutline = true
            // Existing holders keep their earlier width, because this runs only at holder
            // creation.
            if (width != null) parent.layoutParams.width = width!!
        }

        fun onBind(item: ServiceItem) {
            tv.text = item.name
            iv.setImageResource(item.resId)
            itemView.setOnClickListener {
                // The position is read when the row is tapped, not when it is bound, so it
                // reflects moves made since binding.
                onItemService(item, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_basic, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

}
