/*
 * Shows a titled list of arbitrary objects in a dialog and reports the tapped one back to the
 * caller. newInstance stores the title, the items, an optional function that turns an item into
 * its label, and the click callback; onViewCreated then styles the window, sets the title and
 * fills a SelectAdapter from those values. The adapter wraps each item in an ItemSelect pairing
 * its label with the item itself, and a tap travels from the row listener through onSelectItem to
 * onClickOption, after which the dialog dismisses itself.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R

import io.reactivex.Observable

class SelectDialog : DialogFragment() {
    companion object {
        /**
         * Values are set as plain fields on the new instance, so they are only in place if
         * onViewCreated runs on this same object.
         */
        fun newInstance(
            title: String,
            list: List<Any>,
            getOption: ((a: Any) -> String)? = null,
            onClickOption: (Any, String) -> Unit
        ) = SelectDialog().apply {
            this.title = title
            this.list = list
            this.getOption = getOption
            this.onClickOption = onClickOption
        }
    }

    var onClickOption: ((raw: Any, option: String) -> Unit)? = null
    private lateinit var title: String
    private lateinit var list: List<Any>
    private var getOption: ((a: Any) -> String)? = null
    private lateinit var adapter: SelectAdapter

    /**
     * The context has to be an AppCompatActivity or the cast throws; returning this lets the call
     * be chained.
     */
    fun show(context: Context): SelectDialog {
        show((context as AppCompatActivity).supportFragmentManager, null)
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.base_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpBackgroundDialog()

        requireView().findViewById<TextView>(R.id.tvTitle).text = title

        setUpAdapter()

        adapter.setList(list, getOption)


        // The adapter hands over (label, item) while onClickOption takes (item, label), hence the
        // swapped order; the dialog closes after any tap.
        adapter.onSelectItem = { option, a ->
            onClickOption?.let { it(a, option) }
            dismiss()
        }
    }

    private fun setUpAdapter() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        adapter = SelectAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Only acts when the dialog has a window: transparent background, no title bar, full screen
     * width and a height that fits the content.
     */
    private fun setUpBackgroundDialog() {
        if (dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.requestWindowFeature(STYLE_NO_TITLE)
            dialog?.setContentView(R.layout.base_add_dialog)
            dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    data class ItemSelect(var option: String, var data: Any) {
        companion object {
            /**
             * Without getOption the item must itself be a String or the cast throws; e.g. "Peru"
             * yields option "Peru" with data "Peru".
             */
            fun build(any: Any, getOption: ((a: Any) -> String)?): ItemSelect {
                return ItemSelect(
                    if (getOption == null) any as String else getOption(any),
                    any
                )
            }
        }
    }

    class SelectAdapter : RecyclerView.Adapter<SelectAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tv = itemView.findViewById<TextView>(R.id.tv)

            fun onBind(item: ItemSelect) {
                tv.text = item.option
                // Rows are recycled, so each bind replaces the listener and it reports the item
                // currently shown.
                tv.setOnClickListener {
                    onSelectItem?.let { it(item.option, item.data) }
                }
            }
        }

        var options = listOf<ItemSelect>()
        private var getOption: ((a: Any) -> String)? = null
        var onSelectItem: ((option: String, a: Any) -> Unit)? = null

        @SuppressLint("CheckResult")
        fun setList(originalList: List<Any>, getOption: ((a: Any) -> String)?) {
            // A null getOption becomes a cast to String, so build always receives a function.
            this.getOption = getOption ?: {
                it as String
            }

            // Maps each element in order to an ItemSelect and collects them into one list; with no
            // scheduler this runs on the calling thread, so options is replaced before setList
            // returns. An empty input gives zero rows.
            val itemsObservable = Observable.just(originalList).concatMapSingle {
                Observable.fromIterable(it)
                    .map { ItemSelect.build(it, this.getOption) }
                    .toList()
            }

            itemsObservable.subscribe {
                options = it
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.app_text_view, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return options.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.onBind(options[position])
        }
    }
}
