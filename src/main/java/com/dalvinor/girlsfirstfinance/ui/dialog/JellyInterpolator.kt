/*
 * Animation easing computed as 2^(-10t)·sin((t − 0.075)·2π/0.3) + 1, a sine whose swing shrinks
 * fast so the value overshoots 1 and settles. At t=0 the sine is sin(−π/2) = −1, giving 0; at t=1
 * the factor is about 0.001 and the sine about 0.5, giving roughly 1.0005.
 */
package com.dalvinor.girlsfirstfinance.ui.dialog

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

/**
 * Runs past the end and wobbles back to it, like jelly settling: 0 at the start, 1 at the end.
 */
class JellyInterpolator : Interpolator {

    override fun getInterpolation(input: Float): Float =
        (2.0.pow(-10.0 * input) * sin((input - WOBBLE / 4) * (2 * Math.PI) / WOBBLE) + 1).toFloat()

    companion object {
        // Length of one wobble, as a part of the whole run.
        private const val WOBBLE = 0.3
    }
}
