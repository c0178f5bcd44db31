/*
 * Shows a list of users as checkable rows, like FindFriendAdapter, with two additions. First, rows
 * whose user id appears in listSelected start checked. Second, in conversation mode each row loses
 * its compound drawables and a tap hands that row's User to onItemClick. updateList only appends,
 * and it checks listSelected just once, as items are added, so listSelected must be filled before
 * that call. Checkbox changes are written back to ItemUser, and getSelectedUsers reads them from
 * there.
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

class FriendAdapter : RecyclerView.Adapter<FriendAdapter.ViewHolder>() {
    val list: ArrayList<ItemUser> = arrayListOf()
    // Read at bind time, so it affects only rows bound after it is set.
    var isFromConversation: Boolean = false
    // Must be set before rows bind in conversation mode, otherwise a tap throws on the !! call.
    var onItemClick: ((User) -> Unit)? = null
    // Users whose id matches an entry here are shown checked when they are listed.
    var listSelected: ArrayList<User> = arrayListOf()

    // Appends without clearing, so repeated calls add to the rows already there. Example: a listed
    // user with id 7 starts checked if any listSelected entry has id 7; two null ids also count as
    // a match.
    fun updateList(users: List<User>) {
        users.forEach {
            list.add(
                ItemUser(user = it).apply { isSelected = listSelected.any { s -> s.id == it.id } }
            )
        }
        notifyDataSetChanged()
    }

    // Ids of checked rows as strings; a row whose user or id is null throws here.
    fun getSelectedUsers(): List<String> = list
        .filter { it.isSelected }.map { "${it.user!!.id!!}" }.toList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: ItemUser) {
            itemView.mCompleteName.text = "${data.user!!.firstname} ${data.user!!.lastname}"
            itemView.mPhoto.clipToOutline = true
            itemView.mPhoto.loadImage(data.user!!.profilePicture)

            // A recycled row still holds the listener of its previous item.
            itemView.mCompleteName.setOnCheckedChangeListener(null)
            itemView.mCompleteName.isChecked = data.isSelected
            itemView.mCompleteName.setOnCheckedChangeListener { _, isChecked ->
                data.isSelected = isChecked
            }

            if (isFromConversation) {
                // Clears the start, top, end and bottom drawables of the name view.
                itemView.mCompleteName.setCompoundDrawablesRelative(null,null,null,null)
                itemView.mCompleteName.setOnClickListener {
                    onItemClick!!.invoke(data.user!!)
                }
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

    // isSelected starts false, and updateList may set it from listSelected.
    class ItemUser(user: User) {
        var isSelected: Boolean = false
        var user: User? = user
    }
}
