package com.dalvinor.girlsfirstfinance.base

/**
 * A service's screen, shown by MainActivity in place of the tab it was opened from.
 */
open class BaseServiceFragment : BaseAppFragment()
