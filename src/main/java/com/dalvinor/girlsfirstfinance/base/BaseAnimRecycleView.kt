/*
 * A base RecyclerView adapter that fades each item view in from transparent to opaque over 200 ms
 * as it is bound. Subclasses supply the view holders and the item count, and they call
 * super.onBindViewHolder to get the fade.
 */
package com.dalvinor.girlsfirstfinance.base

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import androidx.recyclerview.widget.RecyclerView

/**
 * Recycle view Adapter besic animation definition for achieve animated list
 */
open class BaseAnimRecycleView : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The highest position bound so far, which only grows, so only binds at or beyond it fade:
     * after binding 10, rebinding position 2 gives no fade.
     */
    var lastPosition = 0
    private val FADE_DURATION: Long = 200

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        TODO("not implemented")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(position >= lastPosition){
            lastPosition = position
            setFadeAnimation(holder.itemView)
        }
    }

    private fun setFadeAnimation(view: View) {
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = FADE_DURATION
        view.startAnimation(anim)
    }
}
