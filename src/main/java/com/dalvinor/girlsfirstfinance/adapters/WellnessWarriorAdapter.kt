/*
 * Shows a list of wellness warriors as item_warrior rows, each with a name and a rounded photo.
 * The list is passed in at construction and never changes. onWarriorSelected is lateinit, so it
 * must be assigned before a row is tapped or the click throws.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.WellnessWarrior
import com.dalvinor.girlsfirstfinance.utils.loadImage

class WellnessWarriorAdapter(val list: List<WellnessWarrior>): RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    lateinit var onWarriorSelected: (WellnessWarrior) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_warrior, parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this adapter's own ViewHolder is bound, and a holder of any other type would be
        // left untouched.
        when(holder) {
            is ViewHolder -> holder.onBind(list[position])
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onBind(data: WellnessWarrior) {
            itemView.findViewById<TextView>(R.id.mCompleteName).text = data.name
            itemView.findViewById<ImageView>(R.id.mPhoto).apply {
                // Clips the image to the view's outline, so the photo follows the shape of the
                // layout's background.
                clipToOutline = true
                loadImage(data.profilePicture)
            }

            itemView.setOnClickListener { onWarriorSelected(data) }
        }
    }
}
