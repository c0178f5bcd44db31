package com.dalvinor.girlsfirstfinance.adapters

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.utils.loadImage

class PhotoAttachmentAdapter : RecyclerView.Adapter<PhotoAttachmentAdapter.ViewHolder>() {
    private var list: ArrayList<Uri> = arrayListOf()

    /**
     * Appends to the images already held rather than replacing them, so passing the same list
     * twice shows each image twice.
     */
    fun addList(list: ArrayList<Uri>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own backing list, so rows removed in the view disappear from it too.
     */
    fun getImages(): List<Uri> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_photo_attachment, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun onBind(data: Uri) {
            itemView.findViewById<ImageView>(R.id.mPhoto).loadImage(data)
            itemView.findViewById<ImageView>(R.id.mRemovePhoto).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at click time, so this removes the row the view
                    // currently shows, not the position first bound. A second tap on a row whose
                    // removal is still pending has no position and removes nothing.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    list.removeAt(adapterPosition)
                    notifyItemRemoved(adapterPosition)
                }
            })
        }
    }
}
