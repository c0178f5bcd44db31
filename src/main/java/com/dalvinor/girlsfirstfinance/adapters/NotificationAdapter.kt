/*
 * Draws a mixed list of notification rows in a RecyclerView and picks the layout and holder from
 * the runtime class of each entry. getItemViewType maps NotifItem to TYPE_NOTIF and
 * NotifMessageItem to TYPE_MESSAGE_NOTIF, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder asks for the type again and uses it to cast both the holder and the item before
 * binding. An entry of any other class throws IllegalArgumentException when its row is drawn.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture

class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.BaseViewHolder<*>>() {

    /**
     * Only assigning a new list notifies the view. Adding or removing entries in place is not
     * shown until the adapter is notified.
     */
    var itemsToDraw = mutableListOf<Any>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    companion object {
        const val TYPE_NOTIF = 0
        const val TYPE_MESSAGE_NOTIF = 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemsToDraw[position]) {
            is NotifItem -> TYPE_NOTIF
            is NotifMessageItem -> TYPE_MESSAGE_NOTIF
            else -> throw IllegalArgumentException("Invalid type of data " + position + ". GetItemViewType FAILED.")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_NOTIF -> NotifHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
            )
            TYPE_MESSAGE_NOTIF -> NotifMessageHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_notification_message, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type. OnCreateViewHolder FAILED.")
        }
    }

    override fun getItemCount(): Int {
        return itemsToDraw.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // The casts hold because RecyclerView created this holder in onCreateViewHolder from the
        // view type at this position. A holder of the other class would throw ClassCastException.
        when (getItemViewType(position)) {
            TYPE_NOTIF -> (holder as NotifHolder).onBind(itemsToDraw[position] as NotifItem)
            TYPE_MESSAGE_NOTIF -> (holder as NotifMessageHolder).onBind(itemsToDraw[position] as NotifMessageItem)
            else -> throw IllegalArgumentException("Invalid type of data " + position + ". OnBindViewHolder FAILED.")
        }
    }

    /**
     * Lets the adapter hold both row holders under one type. T is the item class that each
     * subclass binds.
     */
    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun onBind(item: T)
    }

    inner class NotifHolder(itemView: View) : BaseViewHolder<NotifItem>(itemView) {

        var tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        var tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)
        var vStatus = itemView.findViewById<View>(R.id.vStatus)

        override fun onBind(item: NotifItem) {
            tvDate.text = item.dateAgo
            tvDescription.text = item.description
            // A state of true tints the dot green and false tints it red. It is set on every bind,
            // so a recycled row never keeps its old colour.
            vStatus.backgroundTintList = ContextCompat.getColorStateList(
                itemView.context,
                if (item.state) R.color.colorGreenNotification else R.color.colorRedNotification
            )
        }
    }

    inner class NotifMessageHolder(itemView: View) : BaseViewHolder<NotifMessageItem>(itemView) {

        var tvName = itemView.findViewById<TextView>(R.id.tvName)
        var tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)
        var ivProfile = itemView.findViewById<ImageView>(R.id.ivProfile)
        var tvDate = itemView.findViewById<TextView>(R.id.tvDate)

        init {
            // Set once per holder so that the picture is drawn within the view's outline shape.
            ivProfile.clipToOutline = true
        }

        override fun onBind(item: NotifMessageItem) {
            tvName.text = item.name
            tvDescription.text = item.description
            ivProfile.loadProfilePicture(item.image)
            tvDate.text = item.date
        }

    }
}
