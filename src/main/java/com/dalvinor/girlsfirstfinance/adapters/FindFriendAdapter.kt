/*
 * Shows a list of users as checkable rows, each with a full name and a photo, and tracks which
 * rows have been ticked. updateList replaces the contents, while addList appends to them. Both
 * wrap each User in an ItemUser that starts unchecked, then redraw the whole list. Binding copies
 * isSelected into the checkable name view, and the view writes every change back to it. This lets
 * getSelectedUsers read choices from the ItemUser list rather than from views that may have been
 * recycled.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.utils.loadImage
import kotlinx.android.synthetic.main.item_friend.view.*

class FindFriendAdapter : RecyclerView.Adapter<FindFriendAdapter.ViewHolder>() {
    // Backing rows for the adapter; selection lives here so it outlasts row recycling.
    val list: ArrayList<ItemUser> = arrayListOf()

    fun updateList(users: List<User>) {
        list.clear()
        users.forEach {
            list.add(
                ItemUser(user = it)
            )
        }
        notifyDataSetChanged()
    }

    // Keeps existing rows and their selection; users are not de-duplicated, so a user passed twice
    // gets two rows.
    fun addList(users: List<User>) {
        users.forEach {
            list.add(
                ItemUser(user = it)
            )
        }
        notifyDataSetChanged()
    }

    // Ids of checked rows as strings, in list order; a row whose user or id is null throws here.
    fun getSelectedUsers(): List<String> = list
        .filter { it.isSelected }.map { "${it.user!!.id!!}" }.toList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: ItemUser) {
            itemView.mCompleteName.text = "${data.user!!.firstname} ${data.user!!.lastname}"
            itemView.mPhoto.clipToOutline = true
            itemView.mPhoto.loadImage(data.user!!.profilePicture)

            // a recycled row still holds the listener of its previous item
            itemView.mCompleteName.setOnCheckedChangeListener(null)
            // Runs while no listener is attached, so restoring the state writes to no item.
            itemView.mCompleteName.isChecked = data.isSelected
            itemView.mCompleteName.setOnCheckedChangeListener { _, isChecked ->
                data.isSelected = isChecked
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_friend, parent, false)
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    // Pairs a User with its checkbox state, which starts false.
    class ItemUser(user: User) {
        var isSelected: Boolean = false
        var user: User? = user
    }
}
