/*
 * Lists personal-info entries, each with a date, the applied job, an Approved or Disapproved label
 * with a matching status colour, and a background chosen by the item's bg value. Assigning list
 * redraws all rows. ViewHolder looks up its views once, and onBind fills them for each item.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R

class PersonalInfoAdapter : RecyclerView.Adapter<PersonalInfoAdapter.ViewHolder>() {

    companion object {
        const val STATE_APPROVED = "Approved"
        const val STATE_DISAPPROVED = "Disapproved"
    }

    var list: MutableList<PersonalInfoItem> = arrayListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_personal_infor, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    /**
     * Nested rather than inner, so it has no reference to the adapter and reads the state labels
     * from the companion object.
     */
    class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        var tvJobApplied = itemView.findViewById<TextView>(R.id.tvJobApplied)
        var ivStatus = itemView.findViewById<View>(R.id.ivStatus)
        var tvState = itemView.findViewById<TextView>(R.id.tvStatus)
        var itemLayout = itemView.findViewById<FrameLayout>(R.id.itemLayout)

        fun onBind(personalInfoItem: PersonalInfoItem) {
            tvDate.text = personalInfoItem.date
            tvJobApplied.text = personalInfoItem.jobApplied
            // Both branches set the label and the colour filter, so a recycled row never keeps the
            // look of the other state.
            if (personalInfoItem.state) {
                tvState.text = STATE_APPROVED
                ivStatus.background.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.colorAppNormal),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            else {
                tvState.text = STATE_DISAPPROVED
                ivStatus.background.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.colorRedLight),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            // An even bg gives the black background and an odd bg gives the coloured one. For
            // example, bg 4 gives 4 % 2 = 0, which is black, and bg 3 gives 1, which is coloured.
            // bg -1 gives -1, which is also coloured.
            itemLayout.background = ContextCompat.getDrawable(itemView.context,
                if (personalInfoItem.bg % 2 == 0) R.drawable.bg_item_left_black else R.drawable.bg_item_left_color)

        }

    }
}
