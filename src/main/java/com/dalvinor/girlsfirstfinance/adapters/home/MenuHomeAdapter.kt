/*
 * Shows home menu entries in a RecyclerView. Each row is inflated from item_home and filled by
 * ViewHolder.onBind from a MenuHomeItem whose title, image and color are resource IDs. The adapter
 * keeps no state beyond list, and assigning a new list does not refresh the view by itself.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R

class MenuHomeAdapter(var list: List<MenuHomeItem>) :
        RecyclerView.Adapter<MenuHomeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These views are looked up once per holder, then reused on every rebind.
         */
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        var itemLayout: ConstraintLayout = itemView.findViewById(R.id.itemLayout)

        fun onBind(home: MenuHomeItem) {
            tvTitle.text = itemView.resources.getString(home.title)
            ivIcon.setImageResource(home.image)
            // SRC_ATOP keeps the background's shape and paints it in the item's color.
            itemLayout.background.setColorFilter(
                    ContextCompat.getColor(itemView.context, home.color),
                    PorterDuff.Mode.SRC_ATOP)
            // the messages icon keeps its own colors, all others are tinted white
            if (home.title == R.string.messages) {
                // Holders are recycled, so a white tint left from another row must be cleared
                // here.
                ivIcon.clearColorFilter()
            } else {
                ivIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }
}
