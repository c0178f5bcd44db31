/*
 * Data for one plain notification row drawn by NotifHolder.
 */
package com.dalvinor.girlsfirstfinance.adapters

class NotifItem(
    var description: String,
    var state: Boolean,
    var dateAgo: String,
    var notification: Any
)
