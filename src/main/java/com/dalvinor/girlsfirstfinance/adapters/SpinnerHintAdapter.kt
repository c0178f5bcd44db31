package com.dalvinor.girlsfirstfinance.adapters

import android.content.Context
import android.widget.ArrayAdapter

class SpinnerHintAdapter(
    context: Context,
    resource: Int = android.R.layout.simple_spinner_dropdown_item,
    objects: MutableList<Any>
) : ArrayAdapter<Any>(context, resource, objects) {

    // The last item is left out of the count
    override fun getCount(): Int {
        val count = super.getCount()
        // With no objects the count stays 0 instead of dropping to -1.
        return if (count > 0) count - 1 else count
    }
}
