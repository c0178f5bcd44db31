/*
 * Wraps view animations in RxJava Completables so callers can chain them and act when each
 * animation ends. The two fades start animating only when subscribed and complete through a
 * CompletableSubject that the end action signals. The slide extensions run their setup and
 * animation inside Completable.create, so every subscription runs them again.
 */
package com.dalvinor.girlsfirstfinance.utils

import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.view.ViewCompat
import io.reactivex.Completable
import io.reactivex.subjects.CompletableSubject

class UtilAnimation {
    companion object{
        fun fadeIn(view: View, duration: Long): Completable {
            // The alpha is reset as soon as fadeIn is called, before any subscription, so the view
            // is hidden at once.
            view.alpha = 0f
            val subject = CompletableSubject.create()
            return subject.doOnSubscribe {
                ViewCompat.animate(view)
                    .setDuration(duration)
                    .alpha(1f)
                    .withEndAction {
                        // Completion comes only from this end action, after the alpha reaches 1.
                        subject.onComplete()
                    }
            }
        }

        fun fadeOut(view: View, duration: Long): Completable {
            view.alpha = 1f
            val subject = CompletableSubject.create()
            return subject.doOnSubscribe {
                ViewCompat.animate(view)
                    .setDuration(duration)
                    .alpha(0f)
                    .withEndAction {
                        subject.onComplete()
                    }
            }
        }
    }
}

fun View.slideIn(offset: Float = 25.toFloat(),
                 duration: Long = 1500): Completable {
    return Completable.create { emitter ->
        visibility = View.VISIBLE
        alpha = 0f
        scaleX = 0.7f
        scaleY = 0.7f
        translationY = offset

        animate().alpha(1f)
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(duration)
                .setInterpolator(OvershootInterpolator())
                .withEndAction(emitter::onComplete)
    }
}

fun View.slideOut(offset: Float = 25.toFloat(),
                  duration: Long = 1500
): Completable {
    return Completable.create { emitter ->
        animate().alpha(0f)
                .scaleX(0.7f)
                .scaleY(0.7f)
                .translationY(offset)
                .setDuration(duration)
                .withEndAction {
                    // The view is set to GONE only after the fade finishes, so it stays visible
                    // while fading.
                    visibility = View.GONE
                    emitter.onComplete()
                }
    }
}
