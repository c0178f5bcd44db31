/*
 * Shows a list of service items, with one loading row after the last item while `isLoading` is
 * true. That flag changes both `getItemCount` and `getItemViewType`, so the loading row always
 * sits at position `list.size`. Setting `list` redraws everything, `addNextPage` appends a page
 * and reports only the new range, and `notifyLoading` adds or drops the trailing row. Service rows
 * pass their item to `onItemClick` when tapped, and their background alternates with the parity of
 * `bg`.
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
import com.dalvinor.girlsfirstfinance.utils.loadWithStringPlaceholder

class ServicesSelectAdapter : RecyclerView.Adapter<ServicesSelectAdapter.BaseViewHolder<*>>() {

    companion object {
        private const val TYPE_SERVICE = 1
        private const val TYPE_LOADING = 2
    }

    /**
     * Starts true, so the first layout shows only the loading row until a caller turns it off.
     */
    private var isLoading = true

    var list: MutableList<ServiceSelectItem> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClick: ((ServiceSelectItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when (viewType) {
            TYPE_SERVICE -> ServiceHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_services_select, parent, false)
            )
            TYPE_LOADING -> LoadingHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.loading, parent, false)
            )
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Expects a real change of state, because each call reports the row at `list.size` as inserted
     * or removed. With an empty list, a full refresh is used instead.
     */
    fun notifyLoading(loading: Boolean) {
        isLoading = loading
        if (loading) {
            if (list.isEmpty()) notifyDataSetChanged() else notifyItemInserted(list.size)
        } else notifyItemRemoved(list.size)
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 items and loading on, the count is 6 and only position 5 is `TYPE_LOADING`.
        return if (isLoading && position == list.size) TYPE_LOADING else TYPE_SERVICE
    }

    override fun getItemCount(): Int {
        return list.size + if (isLoading) 1 else 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        when (getItemViewType(position)) {
            // The cast holds because `onCreateViewHolder` built this holder from the same view
            // type.
            TYPE_SERVICE -> (holder as ServiceHolder).onBind(list[position])
            TYPE_LOADING -> (holder as LoadingHolder).onBind(LoadingItem())
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    fun addNextPage(newSelectItems: MutableList<ServiceSelectItem>) {
        list.addAll(newSelectItems)
        // Appending 3 items to 5 reports an insert at 5 of length 3, which pushes the loading row
        // to position 8.
        notifyItemRangeInserted(list.size - newSelectItems.size, newSelectItems.size)
    }

    inner class ServiceHolder(itemView: View) : BaseViewHolder<ServiceSelectItem>(itemView) {

        var ivService: ImageView = itemView.findViewById(R.id.ivService)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        var itemLayout: FrameLayout = itemView.findViewById(R.id.itemLayout)

        init {
            itemView.setOnClickListener {
                // Only service rows get this listener, so `adapterPosition` here always indexes
                // into `list`.
                onItemClick?.invoke(list[adapterPosition])
            }

            // Cuts the image to the outline the view's background defines.
            ivService.clipToOutline = true
        }

        override fun onBind(selectItem: ServiceSelectItem) {
            ivService.loadWithStringPlaceholder(
                selectItem.image,
                getInitialLetters(selectItem.service.name)
            )
            tvName.text = selectItem.name
            tvDescription.text = selectItem.description

            itemLayout.background = ContextCompat.getDrawable(
                itemView.context, if (selectItem.bg % 2 == 0) {
                    R.drawable.bg_item_left_black
                } else {
                    R.drawable.bg_item_left_color
                }
            )
        }

        // First letter of each space-separated word, "S" when there is no name
        private fun getInitialLetters(name: String?): String {
            if (name == null) return "S"
            var initLetters = ""
            // Splitting on single spaces turns "Ann  Lee" into an empty middle piece, which the
            // check skips, so the result is "AL". A name of only spaces gives "".
            name.split(" ").forEach {
                if (it.isNotEmpty()) initLetters += it[0]
            }

            return initLetters
        }
    }

    inner class LoadingHolder(itemView: View) : BaseViewHolder<LoadingItem>(itemView) {
        override fun onBind(item: LoadingItem) {

        }
    }

    abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun onBind(item: T)
    }
}
