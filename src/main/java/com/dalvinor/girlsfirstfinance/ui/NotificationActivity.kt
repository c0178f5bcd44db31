/*
 * Shows a screen with a back control and a vertical list of notifications. onCreate inflates the
 * shared recycler layout, then getNotifications builds three items in code (two NotifItem entries
 * with opposite state flags and one NotifMessageItem) and hands them to a NotificationAdapter. No
 * data is fetched from storage or the network here.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.NotifItem
import com.dalvinor.girlsfirstfinance.adapters.NotifMessageItem
import com.dalvinor.girlsfirstfinance.adapters.NotificationAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity

import kotlinx.android.synthetic.main.activity_base_rv.*

class NotificationActivity : BaseAppActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_rv)
        showBack(getString(R.string.notification))

        // Must follow setContentView, because the synthetic recyclerView reference resolves from
        // the inflated layout.
        this.getNotifications()
    }

    private fun getNotifications() {
        val items = arrayListOf(NotifItem(description = "Your application for xxx college has been accepted!",
                state = true, dateAgo = "1 d ago", notification = "any"),
                NotifItem(description = "Your application for xxx college has been accepted!",
                        state = false, dateAgo = "1 d ago", notification = "any"),
                NotifMessageItem(image = "https://image.freepik.com/free-photo/smiling-young-pretty-woman-looking-camera-touching-face_1262-15253.jpg",
                        name = "Mara Lindqvist",
                        description = "Hey, would you like to meet up? ",
                        state = true,
                        date = "1 d ago"))

        val adapter = NotificationAdapter()
        // The adapter gets a mutable copy of the list, in the same order as built.
        adapter.itemsToDraw = items.toMutableList()

        recyclerView.adapter = adapter
        // Vertical and not reversed, so items show top to bottom in list order.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

}
