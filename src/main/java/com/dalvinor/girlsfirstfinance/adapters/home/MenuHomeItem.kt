/*
 * Resource IDs for one home menu row's title, icon and color.
 */
package com.dalvinor.girlsfirstfinance.adapters.home

data class MenuHomeItem(var title: Int, var image: Int, var color: Int)
