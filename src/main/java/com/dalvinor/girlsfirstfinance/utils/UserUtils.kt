/*
 * Builds lists holding the string form of every UserType, in declaration order, with an optional
 * hint added as the last entry.
 */
package com.dalvinor.girlsfirstfinance.utils

import com.dalvinor.girlsfirstfinance.data.entities.UserType

class UserUtils {
    companion object{
        fun getStringUserTypes(hint:String? = null):List<String> {
            return UserType.values()
                .map { it.toString() }
                .toMutableList()
                .apply {
                    // A null hint adds nothing, so the list then holds exactly one entry per
                    // UserType.
                    hint?.let {
                        this.add(it)
                    }
                }
        }

        /**
         * Same content as getStringUserTypes, but typed as List<Any>.
         */
        fun getAnyUserTypes(hint:String? = null):List<Any> {
            return UserType.values()
                .map { it.toString() }
                .toMutableList()
                .apply {
                    hint?.let {
                        this.add(it)
                    }
                }
        }
    }
}
