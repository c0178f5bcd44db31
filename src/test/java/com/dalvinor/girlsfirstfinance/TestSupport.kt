/*
 * Shared helpers for Robolectric tests that drive the app against the in-process Backend. The
 * app's requests answer on other threads and come back through the main looper, so idleUntil is
 * the one waiting primitive; await, openService and pressOnDetail all build on it. The view
 * helpers count only texts that are visible and inside the on-screen rectangle, and they tap the
 * nearest clickable ancestor. The activity helpers pass intents and results the way the system
 * does. Tests call freshBackend first, so the users and friendships made by otherUser,
 * signedInUser and befriend start from the seed data.
 */
package com.dalvinor.girlsfirstfinance

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.dalvinor.girlsfirstfinance.adapters.BasicAdapter
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.services.ServicesFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvinor.girlsfirstfinance.data.remote.friend_request.FriendRequest
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the backend stand-in (once per JVM) and empties it back to its seed data.
 */
fun freshBackend() {
    Backend.ensureStarted()
    // The reset runs even when the server was already up, so data changed by an earlier test in
    // the same JVM is dropped.
    Backend.reset()
}

/**
 * Runs the main looper until the condition holds: the app's requests answer on other threads and
 * come back through it.
 */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The deadline uses wall-clock time, not looper time. The default of 10000 ms bounds real
    // waiting for answers from other threads.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // idle() runs only tasks already due on the main looper, so the condition is checked after
        // each batch of delivered work.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is tried once more after the last idle before the deadline is checked.
        // fail throws AssertionError, which ends the loop.
        if (System.currentTimeMillis() > end) fail("timed out waiting")
        // The short sleep gives worker threads time to deliver before the next idle, without a
        // busy spin.
        Thread.sleep(10)
    }
}

/**
 * The value of a request made through the app's remote layer, or its error.
 */
fun <T> Single<T>.await(): Result<T> {
    var result: Result<T>? = null
    // Whichever callback runs first fills result; a Single that never answers makes idleUntil fail
    // after its timeout.
    subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
    idleUntil { result != null }
    // Errors come back as a failed Result rather than thrown, so callers choose between getOrThrow
    // and inspecting the failure.
    return result!!
}

/**
 * A user who signed up and gave her name on the backend stand-in, stored as the signed-in user the
 * way the sign-in screen stores her.
 */
fun signedInUser(email: String = "ana@example.com", firstName: String = "Ana", lastName: String = "Silva"): User {
    val user = otherUser(email, firstName, lastName)
    // Storing her through SharedPreferencesManager is what later screens read as the signed-in
    // user; the backend alone does not sign her in.
    SharedPreferencesManager.setUser(RuntimeEnvironment.getApplication(), user)
    return user
}

/**
 * The activity that this one started last, created and shown as Android would: its extras reach it
 * as copies, through a parcel.
 */
fun Activity.nextActivity(): Activity {
    // nextStartedActivity removes the start from the shadow's queue, so two calls follow two
    // different starts. Round-tripping the intent through a Parcel hands the new activity copies
    // of the extras, not the objects the starter still holds.
    val parcel = Parcel.obtain()
    (shadowOf(this).nextStartedActivity ?: throw AssertionError("nothing was started")).writeToParcel(parcel, 0)
    // Rewinding to position 0 lets createFromParcel read from the start; the parcel is recycled
    // right after reading.
    parcel.setDataPosition(0)
    val intent = Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * Every text shown on screen under the view, in screen order.
 */
fun View.texts(): List<String> = when {
    // INVISIBLE and GONE both hide the whole subtree.
    visibility != View.VISIBLE -> emptyList()
    // getGlobalVisibleRect returns false for a view clipped wholly off screen, so list rows
    // scrolled out of view are not counted.
    this is TextView -> if (getGlobalVisibleRect(Rect())) listOf(text.toString()) else emptyList()
    // Children are walked depth first in child-index order.
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * Taps the row or button that shows the text on screen under the view.
 */
fun View.tap(text: String) {
    // When the same text shows more than once, the first match depth first is tapped.
    var view = viewShowing(text) ?: throw AssertionError("\"$text\" is not shown in ${texts()}")
    // The climb stops at the nearest view with a click listener, such as a list row's root. If no
    // ancestor has one, the cast fails at the top of the view tree.
    while (!view.hasOnClickListeners()) view = view.parent as View
    view.performClick()
}

/**
 * Uses the same visibility rules as texts(), but requires an exact whole-string match and stops at
 * the first hit.
 */
private fun View.viewShowing(text: String): View? = when {
    visibility != View.VISIBLE -> null
    this is TextView -> takeIf { this.text.toString() == text && getGlobalVisibleRect(Rect()) }
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).viewShowing(text) }.firstOrNull()
    else -> null
}

/**
 * The signed-in user's main screen (a new one unless given) after she picked the service from the
 * Services tab.
 */
fun openService(nameRes: Int, main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): MainActivity {
    main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.mServices
    // Selecting the tab swaps the fragment through the main looper, so the list is only read once
    // ServicesFragment holds fragmentPlace.
    idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragmentPlace) is ServicesFragment }
    val services = main.serviceScreen.findViewById<RecyclerView>(R.id.recyclerView)
    val name = main.getString(nameRes)
    // Only bound rows have views, so the list is first scrolled to the service's index in the
    // adapter.
    services.scrollToPosition((services.adapter as BasicAdapter).list.indexOfFirst { it.name == name })
    idleUntil { services.texts().contains(name) }
    services.tap(name)
    // The wait ends as soon as anything other than ServicesFragment holds the place, so it does
    // not show which service opened.
    idleUntil { main.supportFragmentManager.findFragmentById(R.id.fragmentPlace) !is ServicesFragment }
    return main
}

/**
 * The view of the screen shown in the main screen's place (a tab or the service opened over it).
 */
val MainActivity.serviceScreen: View
    get() = supportFragmentManager.findFragmentById(R.id.fragmentPlace)!!.requireView()

/**
 * Closes this screen and hands its result back to the one that started it, as Android would.
 */
fun Activity.returnTo(parent: Activity) {
    finish()
    // finish comes first so the child is finishing, as on a device. The parent matches the child's
    // intent to the start it made for a result, which supplies the request code, so the parent
    // must have started this intent for a result.
    shadowOf(parent).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

/**
 * Opens the row's detail screen from the service screen and presses its button, which must offer
 * [offered], until it offers [then]; gives back the detail screen.
 */
fun MainActivity.pressOnDetail(row: String, buttonId: Int, offered: Int, then: Int): Activity {
    serviceScreen.tap(row)
    val detail = nextActivity()
    val button = detail.findViewById<TextView>(buttonId)
    // The check before the click ensures the button starts in the expected state, not one left
    // over from earlier.
    assertEquals(getString(offered), button.text.toString())
    button.performClick()
    // The text changes only after the backend answers, so the detail screen is returned already
    // showing [then]; it is left open for the caller.
    idleUntil { button.text.toString() == getString(then) }
    return detail
}

/**
 * Another user who signed up and gave her name on the backend stand-in, not stored in the app.
 */
fun otherUser(email: String, firstName: String, lastName: String): User {
    // Every user gets the same password and role. The access token from registration authorises
    // the edit. getOrThrow makes any backend refusal fail the test setup.
    val token = AuthServicesProxys.register(AuthRequest.RegisterRequest().apply {
        this.email = email
        password = "Secret123"
        userRole = "employed"
    }).await().getOrThrow().accessToken
    return AuthServicesProxys.editUser(AuthRequest.EditUserRequest(token).apply {
        this.firstName = firstName
        this.lastName = lastName
    }).await().getOrThrow()
}

/**
 * Makes the two users friends on the backend stand-in: one proposes, the other accepts.
 */
fun befriend(a: User, b: User) {
    // Ids are sent as strings. Each call waits for its answer, so the acceptance goes out only
    // after the proposal has been answered.
    APIClient.getClient().addFriend(FriendRequest.Friend(a.accessToken, "${b.id}")).await().getOrThrow()
    APIClient.getClient().acceptFriend(FriendRequest.Friend(b.accessToken, "${a.id}")).await().getOrThrow()
}
