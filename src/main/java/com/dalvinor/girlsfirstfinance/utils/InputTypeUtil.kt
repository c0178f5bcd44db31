/*
 * Holds two integer codes for input types, `TEXT` 1 and `NUMBER` 2.
 */
package com.dalvinor.girlsfirstfinance.utils

class InputTypeUtil {
    companion object {
        const val TEXT = 1
        const val NUMBER = 2
    }
}
