package com.dalvinor.girlsfirstfinance

import android.os.Looper
import backend.Backend
import io.reactivex.Single
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in (once per JVM) and empties it back to its seed data.
 */
fun freshBackend() {
    Backend.ensureStarted()
    Backend.reset()
}

/**
 * Runs the main looper until the condition holds: the app's requests answer on other threads and
 * come back through it.
 */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting")
        Thread.sleep(10)
    }
}

/**
 * The value of a request made through the app's remote layer, or its error.
 */
fun <T> Single<T>.await(): Result<T> {
    var result: Result<T>? = null
    subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
    idleUntil { result != null }
    return result!!
}
