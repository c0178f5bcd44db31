/*
 * Exercises the edit-my-profile screen opened from ProfileActivity. Each personal-info row opens a
 * dialog fragment; the tests fill it, confirm, then idle until the row shows the new value. Each
 * change must also reach the backend, read back through onServer's login, and the stored user,
 * whose access token must not change. A photo arrives either as a camera result carrying a bitmap
 * or as a gallery pick whose Uri is served by PathlessGallery and a registered input stream. The
 * last test brings ProfileActivity back to check that its greeting uses the edited name.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.ui.OptionsPhotoDialog
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class EditMyProfileTest {

    @Before
    fun setUp() = freshBackend()

    /**
     * Clicks the profile's My-profile entry and returns the activity that click started, cast to
     * EditMyProfileActivity.
     */
    private fun openFrom(profile: Activity): EditMyProfileActivity {
        profile.findViewById<View>(R.id.includeMyProfile).performClick()
        return profile.nextActivity() as EditMyProfileActivity
    }

    /**
     * Searches only inside includeLayoutPersonalInfo, so the id is resolved within that container.
     */
    private fun EditMyProfileActivity.row(id: Int) = findViewById<View>(R.id.includeLayoutPersonalInfo).findViewById<View>(id)

    /**
     * A row's shown value is its tvDescription text.
     */
    private fun EditMyProfileActivity.rowText(id: Int) = row(id).findViewById<TextView>(R.id.tvDescription).text.toString()

    /** The view of the dialog this screen shows now. */
    private fun <T : DialogFragment> EditMyProfileActivity.shown(type: Class<T>): View {
        // Idling first commits the pending fragment transaction, so the dialog just requested is
        // in the fragment list. last() picks the newest of that type, and requireView throws if it
        // has no view.
        shadowOf(Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.filterIsInstance(type).last().requireView()
    }

    private fun EditMyProfileActivity.editName(rowId: Int, name: String) {
        row(rowId).performClick()
        val dialog = shown(EditDialog::class.java)
        dialog.findViewById<EditText>(R.id.etInput).setText(name)
        dialog.findViewById<View>(R.id.btn).performClick()
        // Waits until the row shows the typed name before the next edit starts.
        idleUntil { rowText(rowId) == name }
    }

    /**
     * Reads the backend's copy of the user by logging in with these credentials; getOrThrow fails
     * the test if the login fails.
     */
    private fun onServer(): User =
        AuthServicesProxys.login(AuthRequest.LoginRequest("ana@example.com", "Secret123")).await().getOrThrow()

    @Test
    fun namesGenderBirthDateAndPhotoReachEditUserAndTheirRowsWhileTheTokenStays() {
        val ana = signedInUser()
        val edit = openFrom(Robolectric.buildActivity(ProfileActivity::class.java).setup().get())
        edit.editName(R.id.includeFirstName, "Maria")
        edit.editName(R.id.includeLastName, "Lopez")

        edit.row(R.id.includeGender).performClick()
        val genders = edit.shown(SelectDialog::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // The test expects position 1 of the choice list to display as Male.
        genders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { edit.rowText(R.id.includeGender) == "Male" }

        edit.row(R.id.includeDob).performClick()
        val date = edit.shown(DateDialog::class.java)
        // DatePicker months count from 0, so month 2 is March, and (1999, 2, 7) is expected to
        // show in the row as 03/07/1999.
        date.findViewById<DatePicker>(R.id.datePicker).updateDate(1999, 2, 7)
        date.findViewById<View>(R.id.btn).performClick()
        idleUntil { edit.rowText(R.id.includeDob) == "03/07/1999" }

        val app = RuntimeEnvironment.getApplication()
        // Grants the camera and storage permissions and registers an activity for
        // ACTION_IMAGE_CAPTURE, so the camera intent has an activity to resolve to.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        edit.row(R.id.ivProfile).performClick()
        val options = edit.shown(OptionsPhotoDialog::class.java).findViewById<LinearLayout>(R.id.optionsLayout)
        // The first option is taken as the camera. Its started intent is answered with RESULT_OK
        // and a 4x4 bitmap under the "data" extra, and the test waits until the stored user has a
        // picture.
        options.getChildAt(0).findViewById<TextView>(R.id.tv).performClick()
        val camera = shadowOf(edit).nextStartedActivity
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK,
            Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        idleUntil { SharedPreferencesManager.getUser(edit)!!.profilePicture != null }

        // A gallery that gives no file path, as newer ones do, is read through the picture's Uri.
        val fromCamera = SharedPreferencesManager.getUser(edit)!!.profilePicture
        val picked = Uri.parse("content://gallery/1")
        // The provider's authority "gallery" matches the picked Uri, so queries on it reach
        // PathlessGallery. registerInputStream supplies the PNG bytes when that Uri is opened.
        Robolectric.setupContentProvider(PathlessGallery::class.java, "gallery")
        shadowOf(edit.contentResolver).registerInputStream(picked, ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray().inputStream())
        edit.row(R.id.ivProfile).performClick()
        edit.shown(OptionsPhotoDialog::class.java).findViewById<LinearLayout>(R.id.optionsLayout)
            .getChildAt(1).findViewById<TextView>(R.id.tv).performClick()
        val gallery = shadowOf(edit).nextStartedActivity
        // The second option must start an ACTION_PICK intent, and its result carries the picked
        // Uri as data.
        assertEquals(Intent.ACTION_PICK, gallery.action)
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        // Waits until the stored picture differs from the camera one.
        idleUntil { SharedPreferencesManager.getUser(edit)!!.profilePicture != fromCamera }

        val server = onServer()
        // The server holds every edited value in this order: first name, last name, gender and
        // birth date.
        assertEquals(listOf("Maria", "Lopez", "Male", "03/07/1999"),
            listOf(server.firstname, server.lastname, server.gender, server.birthdate))
        val stored = SharedPreferencesManager.getUser(edit)!!
        // The stored user's picture matches the server's, and its access token is still the one
        // from sign-in.
        assertEquals(server.profilePicture, stored.profilePicture)
        assertEquals(ana.accessToken, stored.accessToken)
    }

    @Test
    fun anUntouchedDateDialogSendsTheDateItShows() {
        val ana = signedInUser()
        // Puts a birthdate on the server and stores the returned user, so the date dialog opens on
        // 03/07/1999.
        SharedPreferencesManager.setUser(RuntimeEnvironment.getApplication(),
            AuthServicesProxys.editUser(AuthRequest.EditUserRequest(ana.accessToken).apply { birthdate = "03/07/1999" })
                .await().getOrThrow())
        val edit = openFrom(Robolectric.buildActivity(ProfileActivity::class.java).setup().get())

        edit.row(R.id.includeDob).performClick()
        // Confirms the date dialog without touching the picker.
        edit.shown(DateDialog::class.java).findViewById<View>(R.id.btn).performClick()
        val loading = edit.row(R.id.includeDob).findViewById<View>(R.id.loadingItem)
        // The row's loadingItem turning GONE marks the end of the request. After it, the server
        // and the row must both still hold the same date.
        idleUntil { loading.visibility == View.GONE }
        assertEquals("03/07/1999", onServer().birthdate)
        assertEquals("03/07/1999", edit.rowText(R.id.includeDob))
    }

    @Test
    fun theProfileScreenShowsTheNewFirstNameOnReturn() {
        signedInUser()
        // The controller is kept, not just its activity, so the profile can be taken through
        // pause, stop, restart and resume, as when the user returns to it.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        openFrom(profile.get()).editName(R.id.includeFirstName, "Maria")
        profile.pause().stop().restart().resume()
        // The greeting is the hello string, a comma and a space, then the new first name.
        assertEquals("${profile.get().getString(R.string.hello)}, Maria",
            profile.get().findViewById<TextView>(R.id.tvName).text.toString())
    }
}

/** A gallery whose pictures have no file path: the data column is empty. */
class PathlessGallery : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers any query with a single row in which every requested column is null, so a path
     * column reads as null. projection!! means the caller must name the columns.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply { addRow(arrayOfNulls<Any>(projection!!.size)) }
    /**
     * Every Uri is reported as a PNG image.
     */
    override fun getType(uri: Uri): String = "image/png"
    /**
     * Writes change nothing: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
