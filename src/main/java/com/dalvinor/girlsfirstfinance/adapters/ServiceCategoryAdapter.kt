/*
 * Lists service categories as image, name and description rows and reports taps with the
 * underlying category. A whole list can be assigned, which redraws everything, or pages can be
 * appended with addNextPage, which only animates the new range. Each holder finds its views once
 * and sets one click listener that looks up its current row at click time. Binding picks the
 * image, a text placeholder made of initials, and a background chosen by the row's bg parity.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory
import com.dalvinor.girlsfirstfinance.utils.loadWithStringPlaceholder

class ServiceCategoryAdapter : RecyclerView.Adapter<ServiceCategoryAdapter.ViewHolder>() {

    var onItemClick: ((data: ServiceCategory) -> Unit)? = null

    var list: MutableList<ServiceCategoryItem> = listOf<ServiceCategoryItem>().toMutableList()
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_service, parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    /**
     * Appends in place, then notifies the range that now sits at the end: with 10 rows and a page
     * of 5, the size becomes 15 and rows 10 to 14 are reported as inserted.
     */
    fun addNextPage(nextPageList: List<ServiceCategoryItem>) {
        list.addAll(nextPageList.toMutableList())
        notifyItemRangeInserted(list.size - nextPageList.size, nextPageList.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivService = itemView.findViewById<ImageView>(R.id.ivService)
        var tvName = itemView.findViewById<TextView>(R.id.tvName)
        var tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)
        var itemLayout = itemView.findViewById<FrameLayout>(R.id.itemLayout)

        /**
         * The listener is set once per holder and reads adapterPosition when tapped, so rebinding
         * the holder to other rows needs no new listener; a null onItemClick ignores the tap.
         */
        init {
            itemView.setOnClickListener {
                onItemClick?.invoke(list[adapterPosition].serviceCategory)
            }
        }

        fun onBind(servicesItem: ServiceCategoryItem) {
            ivService.clipToOutline = true
            ivService.loadWithStringPlaceholder(servicesItem.image, getInitialLetters(servicesItem.serviceCategory.name))
            tvName.text = servicesItem.name
            tvDescription.text = servicesItem.description
            // An even bg gives the black drawable and an odd bg the coloured one; items from
            // ServiceCategoryItem.build have bg 0, so they get black.
            itemLayout.background = ContextCompat.getDrawable(
                itemView.context,
                if (servicesItem.bg % 2 == 0) R.drawable.bg_item_left_black
                else R.drawable.bg_item_left_color
            )
        }

        /**
         * Takes the first character of each word: "Health Care" gives "HC", while a null name
         * gives "SC" and a name of only spaces gives an empty string.
         */
        private fun getInitialLetters(name: String?): String {
            var initials = ""
            if (name == null) {
                return "SC"
            }
            for (word in name.split(" ")) {
                // Repeated, leading or trailing spaces yield empty words
                if (word.isNotEmpty()) {
                    initials += word[0]
                }
            }
            return initials
        }
    }
}
