/*
 * Holds a header row's HeaderSection, title text and hide flag, all mutable.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

class ItemHeader(
        var headerSection: HeaderSection,
        var title : String,
        var isHide : Boolean) {
}
