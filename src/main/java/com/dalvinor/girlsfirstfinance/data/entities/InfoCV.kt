package com.dalvinor.girlsfirstfinance.data.entities

/**
 * The CV screens' name for a CV entry.
 */
typealias InfoCV = Info
