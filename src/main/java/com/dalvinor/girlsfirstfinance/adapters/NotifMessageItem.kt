/*
 * Data for one message notification row drawn by NotifMessageHolder.
 */
package com.dalvinor.girlsfirstfinance.adapters

class NotifMessageItem(
    var image: String,
    var name: String,
    var description: String?,
    var state: Boolean,
    var date: String
)
