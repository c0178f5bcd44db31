/*
 * Drives the Artemis service of MainActivity end to end under Robolectric, clicking views as a
 * user would and checking both the screen and what the backend then holds through APIClient.
 * Helpers at the top find the fragment in the main container, type into TextInputLayout fields,
 * and collect the messages of every AlertDialog shown so far. Other helpers create accounts or
 * records directly through the remote layer, so a test can start from known data. Main-looper work
 * runs only when a test idles it, so each click that posts work is followed by idle() or idleUntil
 * before the next assertion.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.artemis_request.AuthArtemisRequest
import com.dalvinor.girlsfirstfinance.freshBackend
import com.dalvinor.girlsfirstfinance.idleUntil
import com.dalvinor.girlsfirstfinance.nextActivity
import com.dalvinor.girlsfirstfinance.openService
import com.dalvinor.girlsfirstfinance.signedInUser
import com.dalvinor.girlsfirstfinance.texts
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.legal.TermsAndConditionsActivity
import com.dalvinor.girlsfirstfinance.ui.services.ServicesFragment
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ArtemisTest {

    /**
     * The text of the alert the Artemis home shows. Tests compare the whole list of shown messages
     * against a one-item list of it, so a second display would add a second copy and fail them.
     */
    private val disclaimer = "We are not liable for the\ntruth of the information"

    @Before
    fun setUp() = freshBackend()

    /** MainActivity with the Artemis service opened from the Services tab, as a user opens it. */
    private fun openArtemis() = openService(R.string.service_artemis)

    /** The Artemis home of a user with a stored Artemis account. */
    private fun artemisHome(): MainActivity {
        // A default UserArtemis in preferences is enough for the service to skip the login screen;
        // the login test checks the same path, where a stored account reopens the home directly.
        SharedPreferencesManager.setUserArtemis(RuntimeEnvironment.getApplication(), UserArtemis())
        return openArtemis()
    }

    /**
     * Runs only the tasks already due on the main looper without moving the clock, so delayed work
     * still waits for idleUntil or a later call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The fragment now in the main container, or null when none is attached; tests use it to tell
     * which Artemis screen is showing.
     */
    private fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragmentPlace)

    /**
     * The double bang fails the test at once if the layout with that id has no EditText.
     */
    private fun View.type(id: Int, text: String) = findViewById<TextInputLayout>(id).editText!!.setText(text)

    /**
     * ShadowDialog keeps every dialog shown during the test, dismissed or not, so this list only
     * grows and its length counts how many messages appeared. Dialogs that are not AlertDialogs,
     * or have no message view, are dropped.
     */
    private fun shownMessages() = ShadowDialog.getShownDialogs()
        .mapNotNull { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    private fun photo(): Uri {
        // A new temporary file on every call, so several calls give distinct Uris that the form
        // treats as separate photos.
        val file = File.createTempFile("photo", ".png")
        // A 1x1 PNG.
        file.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
        return Uri.fromFile(file)
    }

    /** A record made through the app's remote layer. */
    private fun record(token: String, name: String, photos: Int = 0) {
        // Uploads the requested number of attachments first and keeps their ids; with photos = 0
        // the range 1..0 is empty and the record carries an empty id list. getOrThrow fails the
        // test on any failed call, and the double bang fails it if an upload answers without an
        // id.
        val api = APIClient.getClient()
        val ids = (1..photos).map {
            api.uploadArtemisPhoto(AuthArtemisRequest.UploadAttachment(token, "data:image/png;base64,iVBORw0KGgo=")).await().getOrThrow().id!!
        }
        // The fixed datetime string puts the month before the day; the list and detail tests look
        // for this exact string on screen.
        api.recordArtemis(AuthArtemisRequest.RecordArtemis().apply {
            accessToken = token
            this.name = name
            datetime = "03/05/2024 15:30"
            location = "Main Street"
            description = "Followed me home"
            phoneNumber = "555 0100"
            occupation = "Driver"
            attachmentIds = ids
        }).await().getOrThrow()
    }

    @Test
    fun signUpFromTheLoginStoresTheAccountAndLogoutRemovesIt() {
        // With no stored Artemis account, the service opens on its login screen.
        signedInUser()
        val main = openArtemis()
        assertTrue(main.screen() is ArtemisLoginFragment)

        main.findViewById<View>(R.id.tvForgottenPassword).performClick()
        idle()
        assertTrue(main.screen() is ArtemisForgotPasswordFragment)
        // Back from the forgotten-password screen returns to the login, where the sign-up link is
        // clicked next.
        main.onBackPressed()
        idle()
        main.findViewById<View>(R.id.tvToSignUp).performClick()
        idle()
        val signUp = main.screen() as ArtemisSignUpFragment
        val view = signUp.requireView()

        // single() requires exactly one clickable span in the terms label, and calling its onClick
        // stands in for a tap on the linked words.
        val terms = view.findViewById<TextView>(R.id.mLabelTermsConditions)
        (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single().onClick(terms)
        val termsScreen = main.nextActivity() as TermsAndConditionsActivity
        assertEquals(main.getString(R.string.text_terms_and_conditions_artemis), termsScreen.findViewById<TextView>(R.id.tvText).text.toString())

        // Every field is filled, with matching passwords, and the terms switch is turned on before
        // submitting.
        view.type(R.id.etLayoutUsername, "ana_a")
        view.type(R.id.etLayoutPassword, "hidden1")
        view.type(R.id.etLayoutRepeatPassword, "hidden1")
        view.findViewById<Switch>(R.id.switchTermsC).isChecked = true
        view.findViewById<View>(R.id.btnSignUp).performClick()
        // Signing up leads straight to the Artemis home, stores the account and shows the alert
        // exactly once.
        idleUntil { main.screen() is ArtemisFragment }
        assertNotNull(SharedPreferencesManager.getUserArtemis(main))
        assertEquals(listOf(disclaimer), shownMessages())

        // The option view on the Artemis home logs out: the stored account is removed and the
        // Services tab returns.
        main.findViewById<TextView>(R.id.mOption).performClick()
        idle()
        assertNull(SharedPreferencesManager.getUserArtemis(main))
        assertTrue(main.screen() is ServicesFragment)
    }

    /** Logs in to the Artemis account "ana_a" (password "hidden1") from the service's login screen. */
    private fun logIn(password: String): MainActivity {
        // The account is registered through the API first, so the login checks against an existing
        // account and only the typed password decides the outcome. The method returns right after
        // the click without idling; each caller waits for its own result.
        val user = signedInUser()
        APIClient.getClient().registerArtemis(AuthArtemisRequest.LoginRequest("ana_a", "hidden1", user.accessToken)).await().getOrThrow()
        val main = openArtemis()
        val login = (main.screen() as ArtemisLoginFragment).requireView()
        login.type(R.id.etLayoutUsername, "ana_a")
        login.type(R.id.etLayoutPassword, password)
        login.findViewById<View>(R.id.btnLogin).performClick()
        return main
    }

    @Test
    fun loginOpensArtemisAndAStoredAccountThenOpensItDirectly() {
        val main = logIn("hidden1")
        idleUntil { main.screen() is ArtemisFragment }
        assertNotNull(SharedPreferencesManager.getUserArtemis(main))

        // Back leaves Artemis for Services. Opening the service again with the account stored goes
        // straight to the home, skipping the login.
        main.onBackPressed()
        idle()
        assertTrue(main.screen() is ServicesFragment)
        openService(R.string.service_artemis, main)
        assertTrue(main.screen() is ArtemisFragment)
        // The disclaimer showed on the first visit only.
        assertEquals(listOf(disclaimer), shownMessages())
    }

    @Test
    fun loginWithAWrongPasswordShowsTheServerMessage() {
        val main = logIn("wrong")
        // A failed login shows the backend's message in an alert, stores nothing and leaves the
        // login screen in place.
        idleUntil { shownMessages().isNotEmpty() }
        assertEquals(listOf("Wrong Artemis username or password."), shownMessages())
        assertNull(SharedPreferencesManager.getUserArtemis(main))
        assertTrue(main.screen() is ArtemisLoginFragment)
    }

    /**
     * Name and surname go into separate fields; the saved-record assertions show the backend keeps
     * them joined by one space.
     */
    private fun fillRecord(form: RecordActivity) {
        val view = form.window.decorView
        view.type(R.id.mName, "John")
        view.type(R.id.mSurname, "Doe")
        view.type(R.id.mLocation, "Main Street")
        view.type(R.id.mDescription, "Followed me home")
    }

    @Test
    fun aRecordIsSavedWithItsPickedDateTimeAndPhotos() {
        val user = signedInUser()
        // A stored account makes the home open directly; the record button then starts
        // RecordActivity.
        val main = artemisHome()
        main.findViewById<View>(R.id.mRecord).performClick()
        val form = main.nextActivity() as RecordActivity
        fillRecord(form)
        form.window.decorView.type(R.id.mOccupation, "Driver")

        form.findViewById<View>(R.id.mLabelDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from 0, so the 2 passed here is the third month,
            // which the field then shows by its short name.
            updateDate(2024, 2, 5)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        form.findViewById<View>(R.id.mLabelTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            // The 24-hour 15:30 picked here appears in the field as 03:30 PM, while the saved
            // record keeps it as 15:30.
            updateTime(15, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        // The field shows the day first with a short month name, but the saved datetime below puts
        // the month first, so the form converts between the two formats when it saves.
        assertEquals("05 Mar. 2024", form.findViewById<TextInputLayout>(R.id.mDate).editText!!.text.toString())
        assertEquals("03:30 PM", form.findViewById<TextInputLayout>(R.id.mTime).editText!!.text.toString())

        form.findViewById<View>(R.id.mUploadPicture).performClick()
        // The upload button starts a pick activity for a result. Robolectric only records it, so
        // the result is delivered by hand with receiveResult.
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The ClipData holds three Uris, one from newRawUri and two added items, so three photos
        // are picked at once.
        val picked = ClipData.newRawUri("", photo()).apply { addItem(ClipData.Item(photo())); addItem(ClipData.Item(photo())) }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = picked })
        idle()
        // A quick second tap on a photo still being removed removes nothing more.
        val photos = form.findViewById<RecyclerView>(R.id.mPhotoList)
        // Three photos were picked, so two left after both clicks on the same remove button shows
        // that the second click was ignored.
        val remove = photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mRemovePhoto)
        remove.performClick()
        remove.performClick()
        assertEquals(2, photos.adapter!!.itemCount)

        form.findViewById<View>(R.id.btnConfirm).performClick()
        // The longer limit passed to idleUntil gives the uploads of both remaining photos and the
        // record time to finish before the form closes itself.
        idleUntil(20000) { form.isFinishing }
        // single() also checks that exactly one record was saved for this user.
        val saved = APIClient.getClient().getMyArtemisRecords(user.accessToken).await().getOrThrow().single()
        assertEquals("John Doe", saved.name)
        assertEquals("03/05/2024 15:30", saved.datetime)
        assertEquals("Driver", saved.occupation)
        assertEquals(2, saved.attachmentList!!.size)
    }

    @Test
    fun aSinglePickedPhotoIsUploadedWithTheRecord() {
        val user = signedInUser()
        // The form is built on its own, without MainActivity; the record is still found under the
        // signed-in user's token afterwards.
        val form = Robolectric.buildActivity(RecordActivity::class.java).setup().get()
        fillRecord(form)
        // Date and time are typed straight into the fields, in the same display formats the
        // pickers produce.
        form.window.decorView.type(R.id.mDate, "05 Mar. 2024")
        form.window.decorView.type(R.id.mTime, "09:15 AM")
        form.findViewById<View>(R.id.mUploadPicture).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        // A single pick returns its Uri as the intent data instead of ClipData; the form accepts
        // either form and adds one photo here.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo()))
        assertEquals(1, form.findViewById<RecyclerView>(R.id.mPhotoList).adapter!!.itemCount)

        form.findViewById<View>(R.id.btnConfirm).performClick()
        idleUntil(20000) { form.isFinishing }
        val saved = APIClient.getClient().getMyArtemisRecords(user.accessToken).await().getOrThrow().single()
        assertEquals(1, saved.attachmentList!!.size)
    }

    @Test
    fun searchShowsTheRecordsOfThatPerson() {
        // The records are made under another account, so the search must find them through the
        // search itself, not as the current user's own.
        val other = signedInUser("bea@example.com", "Bea", "Lima")
        // Two records under different names; only the one matching both typed fields should come
        // back.
        record(other.accessToken, "John Doe")
        record(other.accessToken, "Mary Major")
        signedInUser()
        val main = artemisHome()
        main.findViewById<View>(R.id.mSearch).performClick()
        val search = main.nextActivity() as SearchActivity
        search.window.decorView.type(R.id.mName, "John")
        search.window.decorView.type(R.id.mSurname, "Doe")
        search.findViewById<View>(R.id.btnConfirm).performClick()
        // Confirming the search starts the result screen, which fills its list from the backend
        // after it opens.
        val results = search.nextActivity() as SearchResultActivity
        val list = results.findViewById<RecyclerView>(R.id.mList)
        idleUntil { list.adapter!!.itemCount > 0 }
        // One row is expected, with the searched name in the header and the record's datetime in
        // the list.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("John Doe", results.findViewById<TextView>(R.id.mName).text.toString())
        assertTrue(list.texts().contains("03/05/2024 15:30"))
    }

    @Test
    fun myRecordsListsTheUsersOwnRecords() {
        // This record, under the other account, must not appear among the current user's records.
        val other = signedInUser("bea@example.com", "Bea", "Lima")
        record(other.accessToken, "Mary Major")
        val user = signedInUser()
        // Two records in creation order; the list is expected to show the later one first.
        record(user.accessToken, "John Doe")
        record(user.accessToken, "Jim Roe")
        val main = artemisHome()
        main.findViewById<View>(R.id.mMyRecords).performClick()
        val mine = main.nextActivity() as MyRecordActivity
        val list = mine.findViewById<RecyclerView>(R.id.mList)
        idleUntil { list.adapter!!.itemCount > 0 }
        // An extra idle lets the list bind the remaining rows after the first appears, before all
        // texts are read.
        idle()
        val shown = list.texts()
        // Each row gives its name and then its datetime, so the expected list reads newest record
        // first; the message shows the actual texts on failure.
        assertEquals(shown.toString(), listOf("Jim Roe", "03/05/2024 15:30", "John Doe", "03/05/2024 15:30"), shown)
    }

    @Test
    fun aRecordsDetailShowsWhatWasRecorded() {
        val user = signedInUser()
        // The record is created with two uploaded photos, so the detail has two attachments to
        // page through.
        record(user.accessToken, "John Doe", photos = 2)
        // MyRecordActivity is built directly; tapping its first row starts the detail screen.
        val mine = Robolectric.buildActivity(MyRecordActivity::class.java).setup().get()
        val list = mine.findViewById<RecyclerView>(R.id.mList)
        idleUntil { list.childCount > 0 }
        list.getChildAt(0).performClick()
        val detail = mine.nextActivity() as RecordDetailActivity
        val shown = detail.window.decorView.texts()
        listOf("John Doe", "03/05/2024 15:30", "Main Street", "Followed me home", "555 0100", "Driver").forEach {
            assertTrue(shown.toString(), shown.contains(it))
        }
        // The pager holds one page per attachment.
        assertEquals(2, detail.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mViewPager).adapter!!.count)
    }
}
