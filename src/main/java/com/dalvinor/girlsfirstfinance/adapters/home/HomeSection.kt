/*
 * Lists four home sections, which tag header and content items.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

enum class HomeSection {
    YourDailyDose,
    Jobs,
    MeetUp,
    Services
}
