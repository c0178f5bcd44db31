/*
 * Shows a list of meet-up rows, each filled either from a MeetUp or from the row's own date,
 * title, description and image. Assigning list redraws every row, and binding re-reads the current
 * entry each time. isSearch is read twice: once when a holder is created, to pick the row layout,
 * and again on every bind, to decide which of name and address becomes the title. Changing
 * isSearch after holders exist changes only the text order, not the layout.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.loadImage

/**
 * Rows hold either a MeetUp or plain text fields, and a tap hands back the row's MeetUp when it
 * holds one.
 */
class MeetUpAdapter : RecyclerView.Adapter<MeetUpAdapter.ViewHolder>() {

    /**
     * Set this before the first list is assigned so the layout chosen at creation matches the text
     * order used at bind time.
     */
    var isSearch: Boolean = false
    /**
     * Must be assigned before a MeetUp row is tapped, because the click handler unwraps it with
     * !!; taps on rows without a MeetUp never reach it.
     */
    var onItemClick: ((MeetUp) -> Unit)? = null

    /**
     * Only assigning a new list triggers a full rebind; changing entries inside the current list
     * does not.
     */
    var list: List<MeetUpItem> = emptyList<MeetUpItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Replaces only the first entry with a matching id and sends no notify call, so the row shows
     * the change on its next bind. Entries not holding a MeetUp are skipped.
     */
    fun updateItem(meetUp: MeetUp){
        for(item in list){
            // meetUp is typed Any, so it needs both the type check and the cast before its id can
            // be read.
            if(item.meetUp is MeetUp && (item.meetUp as MeetUp).id == meetUp.id){
                item.meetUp = meetUp
                break;
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored, so every holder created while the flag is true gets the search
        // layout and every other holder gets the normal one.
        if(isSearch == true){
            var view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_meet_up_search, parent, false)
            return ViewHolder(view)
        }else{
            var view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_meet_up, parent, false)
            return ViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var iv = itemView.findViewById<ImageView>(R.id.iv)
        var tvDate = itemView.findViewById<TextView>(R.id.tvDate);
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle);
        var tvDescription = itemView.findViewById<TextView>(R.id.tvDescription);

        fun onBind(item: MeetUpItem) {
            if(item.meetUp is MeetUp){
                val meetup = item.meetUp as MeetUp
                // The pattern passed here means meetup.date is expected in year-month-day form.
                tvDate.text = DateUtils().convertDateWithSuffix(meetup.date, "yyyy-MM-dd")
                tvTitle.text = meetup.addressName
                tvDescription.text = meetup.name

                // A MeetUp with a null or empty picture falls back to the row's own image.
                if(meetup.picture.isNullOrEmpty()){
                  iv.loadImage(item.image);
                }else{
                    iv.loadImage(meetup.picture);
                }

                // The search layout swaps the two fields, overwriting what the lines above set:
                // name goes to the title and address to the description.
                if(isSearch){
                    tvTitle.text = meetup.name
                    tvDescription.text = meetup.addressName
                }
            }else{
                tvDate.text = item.date
                tvTitle.text = item.title
                tvDescription.text = item.description
                iv.loadImage(item.image)
            }

            // The listener is replaced on each bind, so a recycled holder never reports the item
            // it showed before.
            itemView.setOnClickListener {
                (item.meetUp as? MeetUp)?.let { onItemClick!!.invoke(it) }
            }
        }
    }

}
