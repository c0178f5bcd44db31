/*
 * Shows mentors as rows with a full name and a clipped profile photo, and reports a tapped mentor
 * through onItemSelected. The list is fixed when the adapter is built, so every bind reads the
 * same entries. Each bind looks its views up again and sets a new click listener, so a recycled
 * row always reports the mentor it currently shows.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.Mentor
import com.dalvinor.girlsfirstfinance.utils.loadImage

class MentorAdapter(val list: List<Mentor>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be assigned before any row is tapped; reading an unassigned lateinit throws.
     */
    lateinit var onItemSelected : (Mentor) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_warrior,parent, false))
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe cast skips binding for any other holder type, although this adapter only
        // creates ViewHolder.
        val vh = holder as? ViewHolder
        vh?.onBind(list[position])
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){

        fun onBind (data: Mentor){
            itemView.findViewById<TextView>(R.id.mCompleteName).text = "${data.firstName} ${data.lastName}"
            // Clipping trims the photo to the outline of the view's background shape.
            itemView.findViewById<ImageView>(R.id.mPhoto).clipToOutline = true
            itemView.findViewById<ImageView>(R.id.mPhoto).loadImage(data.profilePicture)

            itemView.setOnClickListener {
                onItemSelected.invoke(data)
            }
        }

    }


}
