/*
 * Shows one section's info items in a RecyclerView as editable rows followed by one extra
 * add-button row, and reports edits, additions and deletions to an OnInfo listener. set() supplies
 * the section and the items. Each edit row and the add row also acts as the AddDialog callback:
 * the dialog returns the item through onSaveInfo, which shows a spinner and forwards the item to
 * onPostEditInfo. Spinners stay until rows are rebound, through set() or setIsLoadingAdd().
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.ui.cv.AddDialog

class InfoAdapter: RecyclerView.Adapter<InfoAdapter.ViewHolder<*>>() {

    /**
     * Click listeners and save callbacks read this, so set() must run first; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var headerSection: HeaderSection
    var list = mutableListOf<InfoItem>()
    /**
     * When true, the add row shows its spinner instead of the button; change it through
     * setIsLoadingAdd so that the row is redrawn.
     */
    var isLoadingAdd : Boolean = false

    var onInfo : OnInfo? = null
    /**
     * Added and edited items both go to onPostEditInfo, and deletions go to onDeleteInfo; each
     * call also gets the current section.
     */
    interface OnInfo { fun onDeleteInfo(headerSection: HeaderSection, infoItem: InfoItem) ; fun onPostEditInfo(headerSection: HeaderSection, infoItem: InfoItem)}

    /**
     * Replaces the items with a mutable copy and redraws every row; it returns this so the call
     * can be chained.
     */
    fun set(section: HeaderSection, list: List<InfoItem>): InfoAdapter {
        this.headerSection = section
        this.list = list.toMutableList()
        notifyDataSetChanged()
        return this
    }

    /**
     * The position just past the items is the add row: with 3 items, positions 0 to 2 are
     * TYPE_EDIT and position 3 is TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int =
        if (list.size == position) TYPE_ADD else TYPE_EDIT


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<*> {
        val holder: ViewHolder<*>
        when (viewType) {

            TYPE_EDIT -> {
                val mView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_edit_info, parent, false)
                holder = EditHolder(mView)
            }

            TYPE_ADD -> {
                val mView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_add_button, parent, false)
                holder = AddHolder(mView)
            }
            else -> throw IllegalArgumentException("viewType not found")
        }
        return holder
    }

    override fun getItemCount(): Int = list.size + 1 // for add a button at the list.

    override fun onBindViewHolder(holder: ViewHolder<*>, position: Int) {

        // Uses the same position test as getItemViewType, so each cast matches the holder created
        // for that type; the add row gets no item.
        if (position != list.size) (holder as EditHolder).bindItem(list[position]) else

            (holder as AddHolder).bindItem(null)
    }

    /**
     * Every holder is also the save callback handed to AddDialog.
     */
    abstract inner class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView),
        AddDialog.OnItemAddDialog {
        abstract fun bindItem(item: T?)
    }

    inner class EditHolder(itemView: View) : ViewHolder<InfoItem>(itemView) {

        var loading : ProgressBar = itemView.findViewById(R.id.loadingItem)

        var tvTitle : TextView = itemView.findViewById(R.id.tvTitle)
        var tvDescription : TextView = itemView.findViewById(R.id.tvDescription)

        var ivEdit : ImageView = itemView.findViewById(R.id.ivEdit)
        var mDelete : FrameLayout = itemView.findViewById(R.id.mDelete)
        init { mDelete.visibility = View.VISIBLE }

        override fun bindItem(item: InfoItem?) {

            tvTitle.text = item?.name

            val desc = item?.description
            // A null or empty description hides the second line, as happens for language items,
            // whose description is empty.
            if (desc != null && desc.isNotEmpty()) {
                tvDescription.visibility = View.VISIBLE
                tvDescription.text = desc
            }
            else tvDescription.visibility = View.GONE

            if (item == null) throw NullPointerException()

            if (item.loading) { // after start edit/delete action request.

                loading.visibility = View.VISIBLE // start loading
                // While an action is pending, both listeners are cleared, so repeated taps send no
                // further request for the same item.
                ivEdit.setOnClickListener(null)
                mDelete.setOnClickListener(null)
            } else {
                loading.visibility = View.GONE
                ivEdit.setOnClickListener{
                    // Opens the dialog filled with this item and its current position, with this
                    // holder receiving onSaveInfo.
                    val dialog : AddDialog = AddDialog.newInstance(itemView.context, item, adapterPosition, this, headerSection)
                    dialog.show(itemView.context)
                    }

                // The spinner shows at once, but item.loading is not changed, so a rebind with
                // unchanged data hides the spinner again.
                mDelete.setOnClickListener { loading.visibility = View.VISIBLE /* start loading */ ; onInfo?.onDeleteInfo(headerSection, item) } } }

        override fun onSaveInfo(infoItem: InfoItem, positionInAdapter: Int?) { loading.visibility = View.VISIBLE /* start loading */ ; onInfo?.onPostEditInfo(headerSection, infoItem) }
    }

    inner class AddHolder(itemView: View) : ViewHolder<InfoItem>(itemView) {

        var loadingBtn : ProgressBar = itemView.findViewById(R.id.loadingBtn) // use this for loading
        var btnAdd : Button = itemView.findViewById(R.id.btnAdd)


        override fun bindItem(infoItem: InfoItem?) {


            // While adding, the button becomes INVISIBLE, which keeps its space, and it stops
            // taking taps.
            if (isLoadingAdd) {
                loadingBtn.visibility = View.VISIBLE
                btnAdd.visibility = View.INVISIBLE
                btnAdd.setOnClickListener(null)
            } else {
                loadingBtn.visibility = View.GONE
                btnAdd.visibility = View.VISIBLE


                btnAdd.setOnClickListener {
                    when (headerSection) {
                        // These three sections open an empty AddDialog with no position; a save
                        // comes back through onSaveInfo below.
                        HeaderSection.Education, HeaderSection.Employment, HeaderSection.OtherExp -> {
                            val dialog : AddDialog = AddDialog.newInstance(btnAdd.context, null, null, this, headerSection)
                            dialog.show(btnAdd.context)
                        }

                        HeaderSection.Language -> println("Other dialog implements interface")

                        else -> IllegalArgumentException("Section not found")
                    }
                }
            }
        }


        /**
         * Shows the spinner without setting isLoadingAdd, so a later rebind of this row shows the
         * button again unless setIsLoadingAdd(true) was called.
         */
        override fun onSaveInfo(infoItem: InfoItem, positionInAdapter: Int?) {

            loadingBtn.visibility = View.VISIBLE // start loading
            btnAdd.visibility = View.INVISIBLE

            onInfo?.onPostEditInfo(headerSection, infoItem)
        }
    }

    /**
     * Redraws only the add row, which always sits at index list.size.
     */
    fun setIsLoadingAdd(isLoading : Boolean) {
        this.isLoadingAdd = isLoading
        notifyItemChanged(list.size)
    }

    companion object {
        /**
         * Any two distinct values work here, since they are only compared against each other.
         */
        private const val TYPE_EDIT = 11
        private const val TYPE_ADD = 22
    }
}
