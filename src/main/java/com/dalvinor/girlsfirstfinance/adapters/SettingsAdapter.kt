/*
 * Shows each SettingItem as a row with a switch. A tap on the row flips that item's `status` in
 * the shared list and asks for the row to be rebound, so the switch redraws from the item.
 * `setList` swaps in a whole new list and redraws everything.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R

class SettingsAdapter() : RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    var settings = mutableListOf<SettingItem>()

    fun setList(list: MutableList<SettingItem>){
        // The adapter keeps this list object itself, so toggles change the caller's items.
        settings = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_setting, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return settings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(settings[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        var swOption : Switch? = null

        init {
            swOption = itemView.findViewById(R.id.swOption)
        }

        fun onBind(item: SettingItem){
            swOption!!.text = item.name
            swOption!!.isChecked = item.status
            // This is set on every bind and points at the latest item, so a reused row never
            // toggles a stale item.
            itemView.setOnClickListener {
                item.status = !item.status
                notifyItemChanged(adapterPosition)
            }
        }

    }
}
