/*
 * Holds the string keys for passing job, university and meet-up arguments.
 */
package com.dalvinor.girlsfirstfinance.utils

class ConstantARG
{
    companion object{
        const val ARG_JOB = "ARG_JOB"
        const val ARG_UNIVERSITY = "ARG_UNIVERSITY"
        const val ARG_MEET_UP = "ARG_MEET_UP"

    }


}
