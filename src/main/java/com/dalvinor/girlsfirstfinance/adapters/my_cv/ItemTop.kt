/*
 * Wraps a single optional, mutable image string in a small holder.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

class ItemTop(
        var image : String?) {

}
