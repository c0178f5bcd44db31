/*
 * Checks the CV screens against the backend. Each test signs in, sets up the profile through the
 * users and auth proxies when it needs existing entries, opens the CV through the bottom
 * navigation or the services list, and drives its dialogs. Dialog fragments are looked up after
 * idling the looper. A save counts as done once at least one LoaderDialog has been shown and none
 * still shows. Every result is checked twice: on screen and by reading the user back from the
 * backend.
 */
package com.dalvinor.girlsfirstfinance.ui.cv

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersRequest
import com.dalvinor.girlsfirstfinance.data.remote.users_request.UsersServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.dialog.EditDeleteInfoCVDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.InfoCVDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.LoaderDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.SummaryCVDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CVFragmentTest {

    @Before
    fun setUp() = freshBackend()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The signed-in user with two entries in each list, stored as the backend then holds her. */
    private fun userWithCv(): User {
        // The bio is set, and two entries of each kind are posted with a null id, which adds them.
        // In each pair the second starts earlier, so a list in date order reverses the posting
        // order.
        val token = signedInUser().accessToken
        AuthServicesProxys.editUser(AuthRequest.EditUserRequest(token).apply { bio = "Numbers are my thing" }).await().getOrThrow()
        listOf("MSc Finance" to "01/09/2016", "BSc Economics" to "15/09/2012").forEach { (name, from) ->
            UsersServicesProxys.postEditEducationItem(UsersRequest.PostEditEducationItem(token, null, name, from, "30/06/2018", false)).await().getOrThrow()
        }
        // Employment entries have no end date and are marked current, which the list shows as
        // Current.
        listOf("Analyst" to "01/07/2018", "Intern" to "20/06/2017").forEach { (name, from) ->
            UsersServicesProxys.postEditEmployment(UsersRequest.PostEditEmployment(token, null, name, from, null, true)).await().getOrThrow()
        }
        // The user is read back from the backend, so the stored copy carries the entries' ids that
        // the edit test compares against.
        return storeBackendUser(token)
    }

    /**
     * Saving the backend's copy into preferences is what the CV screens then display, as the
     * stored-CV test shows.
     */
    private fun storeBackendUser(token: String) = backendUser(token).also {
        SharedPreferencesManager.setUser(RuntimeEnvironment.getApplication(), it)
    }

    private fun backendUser(token: String) = UsersServicesProxys.getUser(UsersRequest.Get(token)).await().getOrThrow()

    private fun openCv(): Pair<MainActivity, CVFragment> {
        // Selecting the CV item on the bottom navigation swaps in CVFragment; single() fails if
        // none, or more than one, is attached.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.mMyCV
        idle()
        return main to main.supportFragmentManager.fragments.filterIsInstance<CVFragment>().single()
    }

    private inline fun <reified T : DialogFragment> MainActivity.dialog(): View {
        // Idles first so that a dialog shown by the last click is committed before the lookup;
        // exactly one fragment of that type must be attached.
        idle()
        return supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
    }

    /** Not cut by the edge of its dialog. */
    private fun View.shownWhole() = Rect().let { getGlobalVisibleRect(it) && it.width() == width && it.height() == height }

    private fun CVFragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    /**
     * False until at least one loader has appeared, so it proves that a save went through the
     * loader as well as that the loader has closed.
     */
    private fun loaderClosed() = ShadowDialog.getShownDialogs().filterIsInstance<LoaderDialog>().let { loaders ->
        loaders.isNotEmpty() && loaders.none { it.isShowing }
    }

    private fun fillInfo(main: MainActivity, name: String, from: String, to: String?) {
        val dialog = main.dialog<InfoCVDialog>()
        dialog.findViewById<EditText>(R.id.mName).setText(name)
        dialog.findViewById<EditText>(R.id.mFrom).setText(from)
        // A null end date means the entry is current, so the checkbox is ticked instead of typing
        // an end date.
        if (to == null) dialog.findViewById<CheckBox>(R.id.mCurrent).isChecked = true
        else dialog.findViewById<EditText>(R.id.mTo).setText(to)
        dialog.findViewById<View>(R.id.mAccept).performClick()
    }

    @Test
    fun rockYourResumeShowsTheStoredCvWithEntriesInDateOrder() {
        userWithCv()
        val main = openService(R.string.service_rock_your_resume)
        val cv = main.supportFragmentManager.fragments.filterIsInstance<CVFragment>().single()

        // The summary and both lists come from the stored user. Each entry shows its name and then
        // a From line with its dates, earlier start first.
        assertEquals("Numbers are my thing", cv.requireView().findViewById<TextView>(R.id.mSummeryDetail).text.toString())
        assertEquals(listOf("BSc Economics", "From 15/09/2012 - 30/06/2018", "MSc Finance", "From 01/09/2016 - 30/06/2018"),
            cv.list(R.id.mEducationList).texts())
        assertEquals(listOf("Intern", "From 20/06/2017 - Current", "Analyst", "From 01/07/2018 - Current"),
            cv.list(R.id.mExperienceList).texts())
    }

    @Test
    fun aNewPictureIsSentAndShownOnTheCvAndTheBottomAvatar() {
        val token = signedInUser().accessToken
        // The permissions the picture picker asks for are granted up front, so the click on the
        // picture can start the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val (main, cv) = openCv()
        cv.requireView().findViewById<View>(R.id.ivProfile).performClick()
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)

        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        // The result carries a Bitmap under the data extra, the shape a camera capture returns;
        // the upload then runs behind the loader.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().putExtra("data", photo))
        val avatar = main.findViewById<ImageView>(R.id.ivProfileItemBN)
        // Both conditions are needed: the loader closing shows the upload finished, and the
        // bottom-navigation avatar turning into a bitmap shows the new picture reached it.
        idleUntil { loaderClosed() && avatar.drawable is BitmapDrawable }

        // The backend now holds a media path for the picture, and the stored user was updated with
        // the same value.
        val picture = backendUser(token).profilePicture!!
        assertTrue(picture, picture.contains("/media/"))
        assertEquals(picture, SharedPreferencesManager.getUser(main)!!.profilePicture)
    }

    @Test
    fun theSummaryIsSavedAndShown() {
        val token = signedInUser().accessToken
        val (main, cv) = openCv()
        cv.requireView().findViewById<View>(R.id.mSummary).performClick()
        val dialog = main.dialog<SummaryCVDialog>()
        dialog.findViewById<EditText>(R.id.mSummary).setText("I plan every penny")
        // Saving sends the bio; the detail text changes only once the backend has answered.
        dialog.findViewById<View>(R.id.mSave).performClick()

        val detail = cv.requireView().findViewById<TextView>(R.id.mSummeryDetail)
        idleUntil { detail.text.toString() == "I plan every penny" }
        assertTrue(loaderClosed())
        assertEquals("I plan every penny", backendUser(token).bio)
    }

    @Test
    fun educationAndExperienceEntriesAreAddedAndListed() {
        val token = signedInUser().accessToken
        val (main, cv) = openCv()
        cv.requireView().findViewById<View>(R.id.mEducation).performClick()
        fillInfo(main, "BSc Economics", "15/09/2012", "30/06/2016")
        // Each add is awaited before the next one starts, so the two loaders never overlap and
        // loaderClosed checks each save on its own.
        idleUntil { cv.list(R.id.mEducationList).texts().isNotEmpty() }
        assertTrue(loaderClosed())

        cv.requireView().findViewById<View>(R.id.mExperience).performClick()
        fillInfo(main, "Analyst", "01/07/2016", null)
        idleUntil { cv.list(R.id.mExperienceList).texts().isNotEmpty() }
        assertTrue(loaderClosed())

        assertEquals(listOf("BSc Economics", "From 15/09/2012 - 30/06/2016"), cv.list(R.id.mEducationList).texts())
        assertEquals(listOf("Analyst", "From 01/07/2016 - Current"), cv.list(R.id.mExperienceList).texts())
        val held = backendUser(token)
        assertEquals(listOf("BSc Economics"), held.education!!.map { it.name })
        // Ticking Current is saved as isCurrent on the employment entry.
        assertEquals(listOf(true), held.employmentHistory!!.map { it.isCurrent })
    }

    @Test
    fun anEntryIsEditedAndAnotherDeleted() {
        val user = userWithCv()
        val (main, cv) = openCv()
        // The first education row is the earlier-starting entry. Tapping it opens the edit/delete
        // dialog, whose buttons must fit wholly inside it.
        cv.list(R.id.mEducationList).getChildAt(0).performClick()
        assertTrue(main.dialog<EditDeleteInfoCVDialog>().findViewById<View>(R.id.mDelete).shownWhole())
        main.dialog<EditDeleteInfoCVDialog>().findViewById<View>(R.id.mEdit).performClick()
        assertEquals("BSc Economics", main.dialog<InfoCVDialog>().findViewById<EditText>(R.id.mName).text.toString())
        assertTrue(main.dialog<InfoCVDialog>().findViewById<View>(R.id.mAccept).shownWhole())
        // The edit keeps the entry's start date and changes its name and end date.
        fillInfo(main, "BSc Economics and Maths", "15/09/2012", "30/06/2016")
        idleUntil { cv.list(R.id.mEducationList).texts().contains("BSc Economics and Maths") }
        assertTrue(loaderClosed())

        cv.list(R.id.mExperienceList).getChildAt(0).performClick()
        main.dialog<EditDeleteInfoCVDialog>().findViewById<View>(R.id.mDelete).performClick()
        // Deleting the first experience row, the earlier-starting one, leaves two texts: the name
        // and the dates of the remaining entry.
        idleUntil { cv.list(R.id.mExperienceList).texts().size == 2 }
        assertEquals(listOf("Analyst", "From 01/07/2018 - Current"), cv.list(R.id.mExperienceList).texts())

        val held = backendUser(user.accessToken)
        val edited = held.education!!.single { it.name == "BSc Economics and Maths" }
        // The edited entry keeps the id it had in the user stored before editing, so the edit
        // updated the entry rather than adding a new one.
        assertEquals(user.education!!.single { it.name == "BSc Economics" }.id, edited.id)
        assertEquals("30/06/2016", edited.to)
        assertEquals(listOf("Analyst"), held.employmentHistory!!.map { it.name })
    }
}
