/*
 * Maps a position to the localized title of a help option, using string resource ids held as
 * compile-time constants.
 */
package com.dalvinor.girlsfirstfinance.ui.help

import android.content.Context
import com.dalvinor.girlsfirstfinance.R

class OptionsHelp {

    companion object {
        const val SEND_LOCATION = R.string.opt_send_my_location
        const val HAVE_A_FRIEND_CALL_ME = R.string.opt_have_a_friend_call_me
        const val SEND_TEXT = R.string.opt_send_text_to_friend
        const val CALL = R.string.opt_call_a_friend

        /**
         * Positions start at 1, not 0. For example, 3 resolves SEND_TEXT through the context,
         * while 0 or 5 reach else and return null.
         */
        fun getOptionByPosition(position: Int, context: Context): String? {
            return when(position) {
                1 -> context.getString(SEND_LOCATION)
                2 -> context.getString(HAVE_A_FRIEND_CALL_ME)
                3 -> context.getString(SEND_TEXT)
                4 -> context.getString(CALL)

                else -> {
                    IllegalArgumentException("Invalid position")
                    null
                }
            }
        }
    }
}
