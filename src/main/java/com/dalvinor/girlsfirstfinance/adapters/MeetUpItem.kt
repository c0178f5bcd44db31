/*
 * Row model pairing a MeetUp or other value with fallback fields.
 */
package com.dalvinor.girlsfirstfinance.adapters

class MeetUpItem(
    var meetUp: Any,
    val title: String,
    val description: String,
    val date: String,
    val image: String?
) {
}
