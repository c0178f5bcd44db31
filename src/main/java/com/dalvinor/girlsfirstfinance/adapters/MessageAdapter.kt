/*
 * Shows chat messages, using one layout for the user's own messages and another for everyone
 * else's, decided per position by isMine(myId). The caller's ArrayList is changed in place.
 * addData puts an older batch at the top and insertNewMessage adds one message at the bottom, and
 * each sends a range notify so only the new rows are bound. A row shows only the message content,
 * and its date view is always hidden.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.message.LastMessage

class MessageAdapter(val mList: ArrayList<LastMessage>, val myId: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        // With an empty list the default type 0 is returned, and onCreateViewHolder turns that
        // into the other-user layout.
        return if(mList.isNotEmpty()){
            if (mList[position].isMine(myId)) ITEM_CHAT_MINE else ITEM_CHAT_OTHER
        }else
            super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The other-user layout is inflated first and replaced only for ITEM_CHAT_MINE, so any
        // other type value gets the other layout.
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_other, parent, false)
        if (viewType == ITEM_CHAT_MINE) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_mine, parent, false)
        }
        return ViewHolderMessage(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolderMessage).onBind(mList[position])
    }

    fun addData(mNewList: ArrayList<LastMessage>) {
        // Prepending shifts existing rows down: with 5 rows and 3 new ones, the new rows take
        // 0..2, the old ones move to 3..7, and the notify covers (0, 3).
        mList.addAll(0, mNewList)
        notifyItemRangeInserted(0, mNewList.size)
    }

    fun insertNewMessage(messageModel: LastMessage) {
        mList.add(messageModel)
        // After the add, the new message sits at index size - 1; with 4 rows before, it lands at
        // 4.
        notifyItemInserted(mList.size - 1)
    }

    inner class ViewHolderMessage(itemView: View): RecyclerView.ViewHolder(itemView){
        fun onBind(data: LastMessage){
            // Each LastMessage must have a non-null message, because !! throws otherwise.
            itemView.findViewById<TextView>(R.id.mMessage).text = data.message!!.content
            itemView.findViewById<TextView>(R.id.mDate).visibility = View.GONE
        }
    }

    companion object {
        private const val ITEM_CHAT_MINE = 1
        private const val ITEM_CHAT_OTHER = 2
    }
}
