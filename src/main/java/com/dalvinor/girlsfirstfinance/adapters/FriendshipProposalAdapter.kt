/*
 * Shows users as friendship proposal rows with their full name and photo, and sends reject and
 * accept taps back to the owner. The owner fills the rows with updateList and sets isSent to hide
 * or show both buttons. It must assign onReject and onAccept before a visible button is tapped.
 * After a tap, removeItem can drop the row at the position the callback passed.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.utils.loadImage
import kotlinx.android.synthetic.main.item_friendship_proposal.view.*

class FriendshipProposalAdapter : RecyclerView.Adapter<FriendshipProposalAdapter.ViewHolder>() {
    // Owned rows: updateList copies the given users in, so later changes to the caller's list are
    // not seen here.
    private val list: MutableList<User> = ArrayList()
    var isSent: Boolean = true
    // Receives the user and the row's adapter position; reading it while unassigned throws
    // UninitializedPropertyAccessException.
    lateinit var onReject: ((User, Int) -> Unit)
    lateinit var onAccept: ((User, Int) -> Unit)

    fun updateList(users: List<User>) {
        list.clear()
        list.addAll(users)
        notifyDataSetChanged()
    }

    // pos must be in 0 until the list size, or removeAt throws; every row is rebound afterwards.
    fun removeItem(pos: Int) {
        list.removeAt(pos)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_friendship_proposal,
                parent,
                false
            )
        )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: User) {
            itemView.apply {
                mCompleteName.text = "${data.firstname} ${data.lastname}"
                mPhoto.clipToOutline = true
                mPhoto.loadImage(data.profilePicture)
                // Sent proposals cannot be accepted or rejected
                if (isSent) {
                    mReject.visibility = View.GONE
                    mAccept.visibility = View.GONE
                } else {
                    mReject.visibility = View.VISIBLE
                    mAccept.visibility = View.VISIBLE
                }
                mReject.setOnClickListener {
                    onReject(data, adapterPosition)
                }
                mAccept.setOnClickListener {
                    onAccept(data, adapterPosition)
                }
            }
        }
    }
}
