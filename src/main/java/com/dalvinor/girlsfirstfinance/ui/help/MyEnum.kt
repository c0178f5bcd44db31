/*
 * Names the four help options, in the order OptionsHelp numbers them from 1 to 4.
 */
package com.dalvinor.girlsfirstfinance.ui.help

enum class MyEnum {
    SEND_LOCATION,
    HAVE_A_FRIEND_CALL_ME,
    SEND_TEXT,
    CALL
}
