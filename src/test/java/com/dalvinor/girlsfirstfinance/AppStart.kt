/*
 * Drives a full cold start of the app under Robolectric with native graphics. It first ensures
 * Backend is running. It then sets up the launcher activity named by the package's launch intent
 * and follows each activity that screen starts, in turn, until one starts nothing more. The last
 * screen's window is measured and laid out at the display size. Its visible, non-blank texts are
 * printed and its drawing is written out as a PNG.
 */
package com.dalvinor.girlsfirstfinance

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app on this machine, as a user would: `mvn -B test -Dtest=AppStart`. With the backend
 * stand-in running, it launches the manifest's launcher activity and lets its routing run, then
 * prints what the screen shows and writes a picture of it to target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        Backend.ensureStarted()
        val app = RuntimeEnvironment.getApplication()
        // The !! fails the run at once if the manifest declares no launcher activity for the
        // package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        // Each pass advances the main looper by three seconds so timed routing, such as a splash
        // delay, can fire. The loop ends only when the current screen has queued no further
        // activity start.
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            if (shadowOf(activity).peekNextStartedActivity() == null) break
            // nextActivity consumes the queued start, so the next pass looks at what the new
            // screen itself started.
            activity = activity.nextActivity()
        }

        val screen = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        // The decor view is measured and laid out by hand at exact display sizes, because texts()
        // and draw() both need laid-out bounds.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        println("${activity.javaClass.simpleName} shows: ${screen.texts().filter { it.isNotBlank() }}")

        val picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory, so target/ must already exist. PNG is
        // lossless, so the quality argument of 100 has no effect.
        File("target/app-start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/app-start.png")
    }
}
