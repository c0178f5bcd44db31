/*
 * Displays job rows in one of two layouts and reports taps through the optional onItemJob
 * callback, passing the row's Job and position. Assigning list rebinds everything, while
 * updateItem swaps the Job behind a matching row without any notify call. isSearch picks both the
 * inflated layout and whether the company name or the job function is the title, so it should be
 * set before holders are created.
 */
package com.dalvinor.girlsfirstfinance.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.entities.Job
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.loadImage

class JobsAdapter : RecyclerView.Adapter<JobsAdapter.ViewHolder>() {
    var isSearch: Boolean = false
    var onItemJob: ((job: Job, position: Int) -> Unit)? = null
    var list: List<JobsItem> = mutableListOf()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Matches by id, replaces only the first hit and stops; with no match nothing changes. The
     * shown text comes from the item's own fields, so only the Job passed to onItemJob changes.
     */
    fun updateItem(job: Job) {
        for (item in list) {
            if (item.job.id == job.id) {
                item.job = job
                break
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = if (isSearch) {
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_jobs_search,
                parent,
                false
            )
        )
    } else {
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_jobs,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable and used with ?., so a layout without R.id.iv shows no image instead of
         * failing.
         */
        var iv: ImageView? = null
        var tvDate = itemView.findViewById<TextView>(R.id.tvDate)
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var tvDescription = itemView.findViewById<TextView>(R.id.tvDescription)

        init {
            iv = itemView.findViewById(R.id.iv)
        }

        fun onBind(jobsItem: JobsItem) {
            tvDate.text = DateUtils()
                .convertDateWithSuffix(jobsItem.date, "MM-dd-yyyy hh:mm:ss")
            // The search layout shows the company as title
            if (isSearch) {
                tvTitle.text = jobsItem.companyName
                tvDescription.text = jobsItem.jobFunction
            } else {
                tvTitle.text = jobsItem.jobFunction
                tvDescription.text = jobsItem.companyName
            }
            iv?.loadImage(jobsItem.image)
            itemView.setOnClickListener {
                // With a null callback, taps are ignored; adapterPosition is read at tap time, so
                // it reflects changes made since binding.
                onItemJob?.invoke(jobsItem.job, adapterPosition)
            }
        }
    }

}
