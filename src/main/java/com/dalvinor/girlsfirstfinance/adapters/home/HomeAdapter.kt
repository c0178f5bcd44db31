/*
 * Builds a vertical home list where each section shows as a title row followed by a row holding a
 * horizontal nested list. set() appends header and content entries to itemsToDraw and records them
 * by section in headerMap and sectionMap. getItemViewType maps each entry to one of two view
 * types, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the entry to
 * its holder. ContentHolder picks a nested adapter by section and forwards its clicks to
 * onItemClick, which must be assigned before any click arrives.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.BasicAdapter
import com.dalvinor.girlsfirstfinance.adapters.JobsAdapter
import com.dalvinor.girlsfirstfinance.adapters.JobsItem
import com.dalvinor.girlsfirstfinance.adapters.MeetUpAdapter
import com.dalvinor.girlsfirstfinance.adapters.MeetUpItem
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.data.entities.DailyDose
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.data.entities.MeetUp

class HomeAdapter : RecyclerView.Adapter<HomeAdapter.ViewHolder<*>>() {

    /**
     * Holds HeaderItem and ContentItem entries in display order; an adapter position indexes
     * straight into this list.
     */
    private var itemsToDraw: MutableList<Any> = mutableListOf<Any>()
    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException, so
     * a nested click before setup fails.
     */
    lateinit var onItemClick: (data: Any, position: Int) -> Unit
    /**
     * set() writes one entry per section here and in headerMap; a repeated call overwrites that
     * section's entry.
     */
    var sectionMap: HashMap<HomeSection, ContentItem> = hashMapOf()
    var headerMap: HashMap<HomeSection, HeaderItem> = hashMapOf()

    /**
     * Each call appends six entries (three header/content pairs) in the order Jobs, MeetUp,
     * Services; a second call adds six more rather than replacing them.
     */
    fun set(
        context: Context,
        dailyDoseList: List<DailyDose>,
        jobsList: List<JobsItem>,
        meetUpList: List<MeetUpItem>,
        servicesList: List<ServiceItem>
    ) {
        var headerItem = HeaderItem(
            HomeSection.Jobs,
            context.getString(R.string.recommended_job_op)
        )
        var contentItem = ContentItem(HomeSection.Jobs, jobsList)
        itemsToDraw.add(headerItem)
        itemsToDraw.add(contentItem)
        headerMap[HomeSection.Jobs] = headerItem
        sectionMap[HomeSection.Jobs] = contentItem

        headerItem = HeaderItem(HomeSection.MeetUp, context.getString(R.string.meet_ups))
        contentItem = ContentItem(HomeSection.MeetUp, meetUpList)
        itemsToDraw.add(headerItem)
        itemsToDraw.add(contentItem)
        headerMap[HomeSection.MeetUp] = headerItem
        sectionMap[HomeSection.MeetUp] = contentItem

        headerItem = HeaderItem(HomeSection.Services, context.getString(R.string.services))
        contentItem = ContentItem(HomeSection.Services, servicesList)
        itemsToDraw.add(headerItem)
        itemsToDraw.add(contentItem)
        headerMap[HomeSection.Services] = headerItem
        sectionMap[HomeSection.Services] = contentItem
    }

    /**
     * Scans content rows in display order; the first MeetUpItem with a matching id gets the new
     * MeetUp and the scan stops. No notify call is made, so the screen shows the change only when
     * that row binds again.
     */
    fun updateItemMeetUp(meetUp: MeetUp) {
        for (data in itemsToDraw) {
            if (data is ContentItem) {
                data.list.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            // The is-check on item.meetUp guards the cast before comparing ids;
                            // Jobs rows, scanned first, hold no MeetUpItem and are passed over.
                            if (item is MeetUpItem && item.meetUp is MeetUp && (item.meetUp as MeetUp).id == meetUp.id) {
                                item.meetUp = meetUp
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same search as updateItemMeetUp for JobsItem by job id; the Jobs nested adapter receives
     * this same list object, so a rebind shows the new job.
     */
    fun updateItemJob(job: Job) {
        for (data in itemsToDraw) {
            if (data is ContentItem) {
                data.list.let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            if (item is JobsItem && item.job.id == job.id) {
                                item.job = job
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * viewType comes from getItemViewType below: 2 inflates a header row, 3 a content row, and any
     * other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
        var holder: ViewHolder<*>
        when (viewType) {
            TYPE_HEADER -> {
                val headerView =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_header, parent, false)
                holder = HeaderHolder(headerView)
            }
            TYPE_CONTENT -> {
                val contentView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.home_recycler_view, parent, false)
                holder = ContentHolder(contentView)
            }
            else -> {
                throw IllegalArgumentException("Type Holder not found")
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return itemsToDraw.size
    }

    /**
     * The casts hold because getItemViewType chose this holder's type from the same position's
     * entry.
     */
    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {
        when (holder) {
            is HeaderHolder -> {
                holder.bindItem(itemsToDraw[position] as HeaderItem)
            }
            is ContentHolder -> {
                holder.bindItem(itemsToDraw[position] as ContentItem)
            }
        }
    }

    /**
     * Only HeaderItem and ContentItem are valid entries; anything else stored in itemsToDraw makes
     * this throw.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemsToDraw[position]
        when (item) {
            is HeaderItem -> {
                return TYPE_HEADER
            }
            is ContentItem -> {
                return TYPE_CONTENT
            }
            else -> throw java.lang.IllegalArgumentException("Invalid type of data $position")
        }
    }

    /**
     * The type parameter lets each holder declare bindItem for its own entry type while the
     * adapter works with ViewHolder<*>.
     */
    abstract class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindItem(item: T)
    }

    inner class HeaderHolder(itemView: View) : ViewHolder<HeaderItem>(itemView) {
        var tvHeader: TextView = itemView.findViewById(R.id.tvHeader)

        override fun bindItem(item: HeaderItem) {
            tvHeader.text = item.title
        }
    }

    inner class ContentHolder(itemView: View) : ViewHolder<ContentItem>(itemView) {
        var rv: RecyclerView = itemView.findViewById(R.id.recyclerView)

        override fun bindItem(item: ContentItem) {
            // The nested adapter is created again whenever the holder binds another row
            if (rv.tag !== item) {
                rv.tag = item
                // Reads the row through adapterPosition rather than the bound item; both come from
                // itemsToDraw.
                val newItem = itemsToDraw[adapterPosition] as ContentItem
                // Each content row scrolls horizontally inside the vertical outer list.
                rv.layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
                rv.adapter = when (newItem.section) {
                    HomeSection.YourDailyDose -> {
                        DailyDoseAdapter()
                    }
                    HomeSection.Jobs -> {
                        JobsAdapter()
                    }
                    HomeSection.MeetUp -> {
                        MeetUpAdapter()
                    }
                    HomeSection.Services -> {
                        // The value setWidthItem returns is what becomes the nested adapter here.
                        BasicAdapter().setWidthItem(210, itemView.context)
                    }
                    else -> throw IllegalArgumentException(
                        "init adapter ContentHolder error in position $adapterPosition"
                    )
                }
                when (newItem.section) {
                    // toMutableList copies, so later changes to the caller's daily dose list do
                    // not reach this adapter.
                    HomeSection.YourDailyDose -> {
                        (rv.adapter as DailyDoseAdapter).list = (newItem.list as List<DailyDose>).toMutableList()
                        (rv.adapter as DailyDoseAdapter).onItemClick = { data ->
                            onItemClick(data, adapterPosition)
                        }
                    }
                    // Jobs and Services clicks forward the position reported by the nested
                    // adapter, while DailyDose and MeetUp clicks forward this outer row's
                    // adapterPosition.
                    HomeSection.Jobs -> {
                        (rv.adapter as JobsAdapter).list = newItem.list as MutableList<JobsItem>
                        (rv.adapter as JobsAdapter).onItemJob = { data, position ->
                            onItemClick(data, position)
                        }
                    }
                    // Click handler is set before the list here, the reverse of the other
                    // sections.
                    HomeSection.MeetUp -> {
                        (rv.adapter as MeetUpAdapter).onItemClick = { data ->
                            onItemClick(data, adapterPosition)
                        }
                        (rv.adapter as MeetUpAdapter).list = newItem.list as List<MeetUpItem>
                    }
                    HomeSection.Services -> {
                        (rv.adapter as BasicAdapter).list = newItem.list as List<ServiceItem>
                        (rv.adapter as BasicAdapter).onItemService = { item, position ->
                            onItemClick(item, position)
                        }
                    }
                    else -> {} //Nothing to do
                }
                // Redraws the nested list with the data just assigned, since setting the list
                // property alone may not refresh it.
                rv.adapter?.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * The values need only differ from each other; getItemViewType and onCreateViewHolder must
         * use the same pair.
         */
        private const val TYPE_HEADER = 2
        private const val TYPE_CONTENT = 3
    }
}
