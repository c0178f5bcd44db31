/*
 * Animates a ProgressBar from one value to another, setting its progress on every frame of the
 * animation.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar

class ProgressBarAnimation(private val progressBar: ProgressBar,
                           private val from: Float,
                           private val to: Float) : Animation() {

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        super.applyTransformation(interpolatedTime, t)
        // Linear step: with from 20 and to 80, time 0.5 gives 50, and toInt drops any fraction.
        val value = from + (to - from) * interpolatedTime
        progressBar.progress = value.toInt()
    }

}
