/*
 * Renders a CV as one flat RecyclerView list: a top item with the profile picture, then a header
 * and a content item for each of five sections. itemsToDraw is what is actually shown, while
 * headerMap and sectionMap keep every section's header and content object even when that content
 * is collapsed out of the list. Edits start in the nested InfoAdapter of a BodyEditHolder, which
 * marks the entry as loading and forwards it to the OnEditInfo listener. The caller then reports
 * the outcome through notifyInfoSavedSuccessfully or notifyInfoCouldntBeSaved, which update the
 * section's list and redraw its row.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.Info
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture
import com.dalvinor.girlsfirstfinance.utils.setRotationIndicator

class MyCvAdapter: RecyclerView.Adapter<MyCvAdapter.BaseViewHolder<*>>() {

    /**
     * toPostEdit is true when forwarded from onPostEditInfo and false when forwarded from
     * onDeleteInfo.
     */
    interface OnEditInfo {
        fun onEditInfo(section: HeaderSection, info: Info, toPostEdit: Boolean)
    }

    /**
     * Profession maps to an ItemText and every other section to an ItemBodyEdit, so the
     * ItemBodyEdit casts below throw if given Profession.
     */
    var sectionMap: HashMap<HeaderSection, Any> = HashMap()
    var headerMap: HashMap<HeaderSection, ItemHeader> = HashMap()

    var onEditInfo: OnEditInfo? = null

    /**
     * Adapter positions index this list, which mixes ItemTop, ItemHeader, ItemText and
     * ItemBodyEdit objects.
     */
    internal var itemsToDraw: MutableList<Any> = mutableListOf()

    /**
     * Returns the index of the section's ItemBodyEdit row, or null when that section is collapsed.
     * With every section expanded, Education's body is at 4 (top 0, Profession header 1, text 2,
     * Education header 3).
     */
    private fun getPositionAdapter(headerSection: HeaderSection): Int? {
        val positions = itemsToDraw.mapIndexed { index, it ->
            if (it is ItemBodyEdit && it.headerSection == headerSection) {
                index
            }
            else null
        }
        var firstPosition: Int? = null
        // Keeps only the first non-null index, so the scan result equals the first match.
        for (i in positions) {
            if (firstPosition == null) {
                if (i != null) {
                    firstPosition = i
                }
            }
        }
        return firstPosition
    }

    /**
     * Returns the index of the first entry whose info id equals infoId, or null if none matches;
     * with duplicate ids the earliest wins.
     */
    private fun getPositionById(infoId: Int, list: List<InfoItem>): Int? {
        val positions = list.mapIndexed { index, infoItem ->
            if (infoId == infoItem.info.id) {
                index
            }
            else null
        }
        positions.forEach {
            if (it != null) {
                return it
            }
        }
        return null
    }

    /**
     * Appends a newly created entry and clears the add spinner flag set by onPostEditInfo.
     */
    private fun updateAdapterToNewInfo(
        headerSection: HeaderSection,
        info: Info
    ) {
        (sectionMap[headerSection] as ItemBodyEdit).body.loadingAdd = false
        (sectionMap[headerSection] as ItemBodyEdit).body.list.add(InfoItem.build(info, false))
    }

    /**
     * Replaces the entry in place, so the list size and order stay the same.
     */
    private fun updateAdapterToNewInfo(
        headerSection: HeaderSection,
        position: Int,
        info: Info
    ) {
        (sectionMap[headerSection] as ItemBodyEdit).body.list[position] = InfoItem.build(info, false)
    }

    fun notifyInfoSavedSuccessfully(headerSection: HeaderSection, info: Info, toRemoveInfo: Boolean) {
        // info.id must be non-null here or the !! throws; an id not found in the section counts as
        // a new entry.
        val position = getPositionById(info.id!!, (sectionMap[headerSection] as ItemBodyEdit).body.list)

        if (position == null) {
            updateAdapterToNewInfo(headerSection, info)
        } else {
            // Removal only happens for an existing id; a remove request for an unknown id appends
            // the info instead.
            if (toRemoveInfo) {
                (sectionMap[headerSection] as ItemBodyEdit).body.list.removeAt(position)
            } else {
                updateAdapterToNewInfo(headerSection, position, info)
            }
        }

        // If the section is collapsed there is no row to refresh, but the data in sectionMap is
        // already updated and shows on expand.
        val positionAdapter = getPositionAdapter(headerSection)
        if (positionAdapter != null) {
            notifyItemChanged(positionAdapter)
        }
    }

    fun notifyInfoCouldntBeSaved(headerSection: HeaderSection, infoId: Int?) {
        // A null id means an add failed, so only the add spinner is cleared; otherwise the id must
        // be in the list or the !! throws.
        if (infoId == null) {
            (sectionMap[headerSection] as ItemBodyEdit).body.loadingAdd = false
        } else {
            val position = getPositionById(infoId, (sectionMap[headerSection] as ItemBodyEdit).body.list)!!
            (sectionMap[headerSection] as ItemBodyEdit).body.list[position].loading = false
        }

        val positionAdapter = getPositionAdapter(headerSection)
        if (positionAdapter != null) {
            notifyItemChanged(positionAdapter)
        }
    }

    /**
     * Appends to whatever itemsToDraw already holds, then records each header and content object
     * in the maps so toggling and saving use the same instances.
     */
    fun setUserCV(userCV: UserCV, context: Context) {
        // The top item takes position 0, ahead of all header and content pairs.
        itemsToDraw.add(ItemTop(userCV.profilePicture))

        var header: ItemHeader = ItemHeader(
            headerSection = HeaderSection.Profession,
            title = context.getString(R.string.profession),
            isHide = false
        )
        // Typed Any because Profession uses plain text while the later sections use editable
        // lists.
        var content: Any = ItemText(
            headerSection = HeaderSection.Profession,
            text = userCV.profession
        )
        itemsToDraw.add(header)
        itemsToDraw.add(content)
        headerMap[HeaderSection.Profession] = header
        sectionMap[HeaderSection.Profession] = content


        header = ItemHeader(
            headerSection = HeaderSection.Education,
            title = context.getString(R.string.education),
            isHide = false
        )
        // toMutableList gives the section its own list, which the save callbacks then add to,
        // replace in and remove from.
        content = ItemBodyEdit(
            headerSection = HeaderSection.Education,
            body = Section(userCV.education.toMutableList())
        )
        itemsToDraw.add(header)
        itemsToDraw.add(content)
        headerMap[HeaderSection.Education] = header
        sectionMap[HeaderSection.Education] = content

        header = ItemHeader(
            headerSection = HeaderSection.Employment,
            title = context.getString(R.string.employment_history),
            isHide = false
        )
        content = ItemBodyEdit(
            headerSection = HeaderSection.Employment,
            body = Section(list = userCV.employmentHistory.toMutableList())
        )
        itemsToDraw.add(header)
        itemsToDraw.add(content)
        headerMap[HeaderSection.Employment] = header
        sectionMap[HeaderSection.Employment] = content

        header = ItemHeader(
            headerSection = HeaderSection.OtherExp,
            title = context.getString(R.string.other_experiences),
            isHide = false
        )
        content = ItemBodyEdit(
            HeaderSection.OtherExp,
            body = Section(list = userCV.otherExperiences.toMutableList())
        )
        itemsToDraw.add(header)
        itemsToDraw.add(content)
        headerMap[HeaderSection.OtherExp] = header
        sectionMap[HeaderSection.OtherExp] = content

        header = ItemHeader(
            headerSection = HeaderSection.Language,
            title = context.getString(R.string.languages),
            isHide = false
        )
        content = ItemBodyEdit(
            HeaderSection.Language,
            body = Section(list = userCV.languages.toMutableList())
        )
        itemsToDraw.add(header)
        itemsToDraw.add(content)
        headerMap[HeaderSection.Language] = header
        sectionMap[HeaderSection.Language] = content

        // A full refresh is used because many rows were added at once.
        notifyDataSetChanged()
    }

    inner class TopHolder(itemView: View): BaseViewHolder<ItemTop>(itemView) {
        var ivProfile: ImageView = itemView.findViewById(R.id.ivProfile)
        var ivEditProfilePicture: ImageView = itemView.findViewById(R.id.ivEditProfilePicture)
        var btnUploadCV: AppCompatButton = itemView.findViewById(R.id.btnUploadCV)

        init {
            // Clips the picture to the view's outline shape.
            ivProfile.clipToOutline = true
        }

        override fun bindItem(item: ItemTop) {
            ivProfile.loadProfilePicture(item.image)
        }
    }

    inner class HeaderHolder(itemView: View): BaseViewHolder<ItemHeader>(itemView) {
        var itemLayout: FrameLayout = itemView.findViewById(R.id.itemLayout)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var ivIcon: ImageView = itemView.findViewById(R.id.ivIcon)
        var tvExtraText: TextView = itemView.findViewById(R.id.tvExtraText)

        override fun bindItem(item: ItemHeader) {
            ivIcon.setRotationIndicator(item.isHide)

            tvTitle.text = item.title
            // Only the Language header shows the extra text.
            tvExtraText.visibility =
                if (item.headerSection == HeaderSection.Language) View.VISIBLE
                else View.GONE

            // Toggles the section below this header: removes or reinserts its content item
            itemLayout.setOnClickListener {
                // The header in headerMap is the same object as item, so item.isHide already holds
                // the new state on the next line.
                headerMap[item.headerSection]!!.isHide = !item.isHide
                try {
                    if (item.isHide) {
                        // The content always sits directly below its header, hence adapterPosition
                        // + 1; a failed removal sends no notification.
                        if (itemsToDraw.remove(sectionMap[item.headerSection])) {
                            notifyItemRemoved(adapterPosition + 1)
                        }
                    }
                    else {
                        // Reinserts the very object kept in sectionMap, so edits made while
                        // collapsed are kept.
                        itemsToDraw.add(adapterPosition + 1, sectionMap[item.headerSection]!!)
                        notifyItemInserted(adapterPosition + 1)
                    }
                } catch (e: Throwable) {
                    Log.w("CV_ADAPTER", e)
                }

                // Redraws the header so its indicator matches the new hidden state.
                notifyItemChanged(adapterPosition)
            }
        }
    }

    inner class TextHolder(itemView: View): BaseViewHolder<ItemText>(itemView) {
        var tvText: TextView = itemView.findViewById(R.id.tvText)

        override fun bindItem(item: ItemText) {
            tvText.text = item.text
        }
    }

    /**
     * Each holder owns its own InfoAdapter and acts as its callback target.
     */
    inner class BodyEditHolder(itemView: View): BaseViewHolder<ItemBodyEdit>(itemView),
        InfoAdapter.OnInfo {
        var rv: RecyclerView = itemView.findViewById(R.id.recyclerView)

        init {
            rv.adapter = InfoAdapter()
            rv.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL,false)
            (rv.adapter as InfoAdapter).onInfo = this
        }

        /**
         * The loading flag is read from sectionMap rather than from item, which is the same object
         * when both come from setUserCV.
         */
        override fun bindItem(item: ItemBodyEdit) {
            (rv.adapter as InfoAdapter).set(item.headerSection, item.body.list)
            (rv.adapter as InfoAdapter).setIsLoadingAdd(
                (sectionMap[item.headerSection] as ItemBodyEdit).body.loadingAdd
            )
        }

        /**
         * Only forwards the request; the entry is removed later when notifyInfoSavedSuccessfully
         * is called with toRemoveInfo.
         */
        override fun onDeleteInfo(headerSection: HeaderSection, infoItem: InfoItem) {
            onEditInfo?.onEditInfo(headerSection, infoItem.info, false)
        }

        /**
         * Forwards first, then marks loading: a new entry without an id turns on the add spinner,
         * while an existing one is replaced by the passed item. No row is redrawn here.
         */
        override fun onPostEditInfo(headerSection: HeaderSection, infoItem: InfoItem) {
            onEditInfo?.onEditInfo(headerSection, infoItem.info, true)

            if (infoItem.info.id == null) {
                (sectionMap[headerSection] as ItemBodyEdit).body.loadingAdd = true
            } else {
                val position = getPositionById(infoItem.info.id!!, (sectionMap[headerSection] as ItemBodyEdit).body.list)
                if (position != null) {
                    (sectionMap[headerSection] as ItemBodyEdit).body.list[position] = infoItem
                }
            }
        }
    }

    /**
     * Each view type gets its own layout and holder; an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        return when(viewType) {
            TYPE_TOP -> {
                TopHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_top_cv,
                        parent,
                        false
                    )
                )
            }
            TYPE_HEADER -> {
                HeaderHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_header_indicator,
                        parent,
                        false
                    )
                )
            }
            TYPE_TEXT -> {
                TextHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_text,
                        parent,
                        false
                    )
                )
            }
            TYPE_BODY_EDIT -> {
                BodyEditHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_recycler_view,
                        parent,
                        false
                    )
                )
            }
            else -> throw IllegalArgumentException("viewType not found.")
        }
    }

    override fun getItemCount(): Int {
        return itemsToDraw.size
    }

    /**
     * The casts rely on getItemViewType having chosen the holder that matches the item class at
     * this position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = itemsToDraw[position]
        when(holder) {
            is TopHolder -> {
                holder.bindItem(item as ItemTop)
            }
            is HeaderHolder -> {
                holder.bindItem(item as ItemHeader)
            }
            is BodyEditHolder -> {
                holder.bindItem(item as ItemBodyEdit)
            }
            is TextHolder -> {
                holder.bindItem(item as ItemText)
            }
        }
    }

    /**
     * Any other object placed in itemsToDraw makes this throw.
     */
    override fun getItemViewType(position: Int): Int {
        return when(itemsToDraw[position]) {
            is ItemTop -> TYPE_TOP
            is ItemHeader -> TYPE_HEADER
            is ItemBodyEdit -> TYPE_BODY_EDIT
            is ItemText -> TYPE_TEXT
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    /**
     * Inner so that subclasses can reach the adapter's maps, list and listener.
     */
    abstract inner class BaseViewHolder<T>(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(item: T)
    }

    /**
     * Values only need to be distinct; they link getItemViewType to onCreateViewHolder.
     */
    companion object {
        private const val TYPE_TOP = 1
        private const val TYPE_HEADER = 2
        private const val TYPE_TEXT = 3
        private const val TYPE_BODY_EDIT = 4
    }
}
