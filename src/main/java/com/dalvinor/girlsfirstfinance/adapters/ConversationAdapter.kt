/*
 * Lists conversations, each row showing the other user's picture, name, last message text and
 * time, and reports a tapped conversation through onItemClick. updateList replaces the backing
 * list's contents in place while addList appends to it; both then redraw every row.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.message.Conversation
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture

import kotlinx.android.synthetic.main.item_conversation.view.*

class ConversationAdapter(var list: ArrayList<Conversation>): RecyclerView.Adapter<ConversationAdapter.ViewHolder>() {
    // Must be assigned before any row is tapped, since reading an unset lateinit property throws.
    lateinit var onItemClick: (conversation: Conversation) -> Unit

    fun updateList(conversations: List<Conversation>) {
        // Clears the same ArrayList passed to the constructor, so a caller holding it sees the
        // change; passing that list itself here leaves it empty.
        this.list.clear()
        conversations.forEach {
            this.list.add(it)
        }
        notifyDataSetChanged()
    }

    fun addList(conversations: List<Conversation>) {
        conversations.forEach {
            this.list.add(it)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_conversation, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun onBind(conversation: Conversation) {
            // show view
            itemView.ivProfile.clipToOutline = true
            // user, lastMessage and its message must all be non-null, otherwise binding throws.
            itemView.ivProfile.loadProfilePicture(conversation.user!!.profilePicture)
            itemView.tvName.text = "${conversation.user!!.firstname} ${conversation.user!!.lastname}"
            itemView.tvMessage.text = conversation.lastMessage!!.message!!.content
            itemView.tvTime.text = conversation.lastMessage!!.updatedDatetime

            // add listener
            itemView.setOnClickListener {
                onItemClick(conversation)
            }

            // make sure that doesn't show the update notification state
            itemView.ivStateMessage.visibility = View.GONE
        }
    }
}

/**
 * Top-level public constants, so any file that imports this package can reach them.
 */
val STATE_MESSAGE_NOT_SENDED = "not sended"
val STATE_MESSAGE_SENDED = "sended"
val STATE_MESSAGE_READED = "readed"
