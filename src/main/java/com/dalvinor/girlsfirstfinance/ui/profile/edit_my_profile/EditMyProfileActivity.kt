/*
 * Shows the signed-in user's profile and lets them edit it. On create it fills the
 * personal-information rows from the user stored through SharedPreferencesManager, sets up the
 * collapsible section headers and attaches a click listener to each editable row. A row click goes
 * through onClickEditProfile, which opens an EditDialog, SelectDialog or DateDialog; for the
 * picture it first asks for permissions and then opens OptionsPhotoDialog and PhotoClass. Each
 * chosen value goes to EditProfileViewModel.editProfile with its TypeChange, and the state the
 * view model emits drives update. The picture result arrives in onActivityResult, where the bitmap
 * is Base64-encoded before it is sent.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.ui.OptionsPhotoDialog
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.PhotoClass
import com.dalvinor.girlsfirstfinance.utils.UtilImage
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture
import com.dalvinor.girlsfirstfinance.utils.setRotationIndicator
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_edit_my_profile.*

class EditMyProfileActivity : AppCompatActivity(), View.OnClickListener {

    // Created in onCreate on containerLayout and used by update for error messages, so it must be
    // set before the view model observer is registered.
    private lateinit var displayMessage: DisplayMessage
    // Stays null until setUpPhotoClass runs in onCreate; onClickToProfilePicture dereferences it
    // with !!, and onActivityResult uses a safe call.
    private var photoClass: PhotoClass? = null
    // Request code handed to PhotoClass.start and compared again in onActivityResult; both sides
    // must use this same constant or the picture result is ignored.
    private val REQUEST_PICTURE = 54
    private var TAG: String = EditMyProfileActivity::class.java.simpleName.toUpperCase()
    private lateinit var viewModel: EditProfileViewModel
    var compositeDisposable: CompositeDisposable = CompositeDisposable()
    // Handler read by every row listener; it is assigned at the end of onCreate and forwards each
    // TypeChange to the member function of the same name.
    private lateinit var onClickEditProfile: (TypeChange) -> Unit
    // Options offered by the gender SelectDialog; the selected string is passed to editProfile
    // exactly as listed here.
    private val genderList: List<String> = listOf("Female", "Male")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any synthetic view reference such as toolbar, containerLayout or
        // includePersonalInf is touched, since those resolve against this layout.
        setContentView(R.layout.activity_edit_my_profile)

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setToolbar(
                getString(R.string.my_profile)
                , R.drawable.ic_back
            )
        }
        displayMessage = DisplayMessage(containerLayout)
        // setLayout reads the stored user with !!, so opening this screen with no saved user
        // throws here.
        setLayout()
        setUpPhotoClass()
        setClickSection()
        // The observer is registered after displayMessage is created, because LiveData can deliver
        // a pending state as soon as the activity starts and update then uses displayMessage.
        setUpViewModel()
        setClicksEditProfile()

        // Inside the lambda the call resolves to the private member function rather than to this
        // property, so no recursion occurs; the row listeners only read the property when clicked,
        // so assigning it after they are attached is enough.
        onClickEditProfile = {
            onClickEditProfile(it)
        }
    }
    // Binds each editable row inside the personal-information block to its TypeChange; the email
    // row gets no listener, so it cannot be edited from here.
    private fun setClicksEditProfile() {
        val includeLayoutPersonalInfo = findViewById<View>(R.id.includeLayoutPersonalInfo)

        val ivProfile = includeLayoutPersonalInfo.findViewById<ImageView>(R.id.ivProfile)
        ivProfile.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.ProfilePicture)
        }

        val includeFirstName = includeLayoutPersonalInfo.findViewById<View>(R.id.includeFirstName)
        includeFirstName.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.FirstName)
        }

        val includeLastName = includeLayoutPersonalInfo.findViewById<View>(R.id.includeLastName)
        includeLastName.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.LastName)
        }

        val includePassword = includeLayoutPersonalInfo.findViewById<View>(R.id.includePassword)
        includePassword.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.Password)
        }

        val includeDob = includeLayoutPersonalInfo.findViewById<View>(R.id.includeDob)
        includeDob.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.Birthdate)
        }

        val includeCountry = includeLayoutPersonalInfo.findViewById<View>(R.id.includeCountry)
        includeCountry.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.Country)
        }

        val includeGender = includeLayoutPersonalInfo.findViewById<View>(R.id.includeGender)
        includeGender.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.Gender)
        }

        val includeActualLocation =
            includeLayoutPersonalInfo.findViewById<View>(R.id.includeActualLocation)
        includeActualLocation.setOnClickListener {
            onClickEditProfile.invoke(TypeChange.ActualLocation)
        }
    }

    // Chooses the editor for a row. Text fields use EditDialog, gender uses SelectDialog and
    // birthdate uses DateDialog; the picture first goes through the permission check. Types with
    // no branch fall into the empty else and open nothing.
    private fun onClickEditProfile(type: TypeChange) {
        when (type) {
            TypeChange.ProfilePicture -> {
                this.checkPermissionsCamera()
            }
            TypeChange.FirstName -> {
                // The stored user is read again on every click so the dialog starts with the last
                // saved first name rather than the value from onCreate.
                val user = SharedPreferencesManager.getUser(this)!!
                val firstname = user.firstname
                val placeholder = getString(R.string.first_name)
                val title = getString(R.string.edit) + " " + getString(R.string.first_name)
                val dialog = EditDialog
                    .newInstance(this, firstname, title, placeholder,
                        {
                            // The entered text goes to the view model with the same TypeChange;
                            // the visible row is refreshed later through the state observer, not
                            // here.
                            viewModel.editProfile(it, type)
                        })
                dialog.show(this.supportFragmentManager, null)
            }
            TypeChange.LastName -> {
                val user = SharedPreferencesManager.getUser(this)!!
                val lastname = user.lastname
                val placeholder = getString(R.string.last_name)
                val title = getString(R.string.edit) + " " + getString(R.string.last_name)
                val dialog = EditDialog
                    .newInstance(this, lastname, title, placeholder,
                        {
                            viewModel.editProfile(it, type)
                        })
                dialog.show(this.supportFragmentManager, null)
            }
            TypeChange.Gender -> {
                val title =
                    getString(R.string.edit) + " " + getString(R.string.gender).toLowerCase()
                // The first argument of onClickOption is ignored; only the selected label matters,
                // for example picking the first entry sends "Female".
                val dialog = SelectDialog.newInstance(title = title,
                    list = genderList,
                    onClickOption = { _: Any, selected: String ->
                        viewModel.editProfile(selected, TypeChange.Gender)
                    }
                )
                dialog.show(this)
            }
            TypeChange.Birthdate -> {
                val title =
                    getString(R.string.edit) + " " + getString(R.string.date_of_birth).toLowerCase()
                val user = SharedPreferencesManager.getUser(this)!!
                val dob = user.birthdate
                // The pattern puts month before day, so March 7, 1995 reads 03/07/1995; the stored
                // birthdate is passed as originalDate and the picked date goes straight to
                // editProfile.
                val dialog = DateDialog.newInstance(
                    title = title,
                    dateFormat = "MM/dd/yyyy",
                    onClickOption = { date ->
                        viewModel.editProfile(date, type)
                    },
                    originalDate = dob
                )
                dialog.show(this)
            }
            else -> {
            }
        }
    }

    private fun setUpViewModel() {
        viewModel = ViewModelFactory(application).create(EditProfileViewModel::class.java)

        // LiveData delivers states only while the activity is at least started and drops the
        // observer on destroy; null states are skipped before update.
        viewModel.getStateView().observe(this@EditMyProfileActivity, Observer { state ->
            if (state != null) {
                update(state)
            }
        })
    }

    // Fills static labels first, then the user's values, then the three section header titles.
    private fun setLayout() {
        setLayoutPersonalInf()
        val user = SharedPreferencesManager.getUser(this)!!
        setPersonalInf(user)
        setTitleIndicator(
            includePersonalInf.findViewById<TextView>(R.id.tvTitle),
            getString(R.string.personal_information)
        )

        setTitleIndicator(
            includeMyFriendsPhone.findViewById<TextView>(R.id.tvTitle),
            getString(R.string.my_friends_phone)
        )

        setTitleIndicator(
            includeAboutMe.findViewById<TextView>(R.id.tvTitle),
            getString(R.string.about_me)
        )
    }

    private fun setClickSection() {
        includePersonalInf.setOnClickListener(this)
        includeAboutMe.setOnClickListener(this)
        includeMyFriendsPhone.setOnClickListener(this)
    }

    // Flips one section between shown and gone and rotates its header icon to match. Example: a
    // visible section becomes GONE and setRotationIndicator receives true; a gone section becomes
    // VISIBLE and it receives false.
    private fun setClickVisibility(ivIcon: ImageView, includeLayout: View) {
        includeLayout.visibility =
            if (includeLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        ivIcon.setRotationIndicator(
            includeLayout.visibility != View.VISIBLE
        )
    }

    // Sets only the fixed row titles. The email row has its edit icon hidden, and the password row
    // shows a fixed mask instead of any stored value.
    private fun setLayoutPersonalInf() {
        val includeLayoutPersonalInfo = findViewById<View>(R.id.includeLayoutPersonalInfo)

        val ivProfile = includeLayoutPersonalInfo.findViewById<ImageView>(R.id.ivProfile)
        ivProfile.clipToOutline = true

        val includeFirstName = includeLayoutPersonalInfo.findViewById<View>(R.id.includeFirstName)
        val tvTitleFirstName = includeFirstName.findViewById<TextView>(R.id.tvTitle)
        tvTitleFirstName.text = getString(R.string.first_name)

        val includeLastName = includeLayoutPersonalInfo.findViewById<View>(R.id.includeLastName)
        val tvTitleLastName = includeLastName.findViewById<TextView>(R.id.tvTitle)
        tvTitleLastName.text = getString(R.string.last_name)

        val includeEmail = includeLayoutPersonalInfo.findViewById<View>(R.id.includeEmail)
        val tvTitleEmail = includeEmail.findViewById<TextView>(R.id.tvTitle)
        tvTitleEmail.text = getString(R.string.email_address)
        includeEmail.findViewById<ImageView>(R.id.ivEdit).visibility = View.GONE

        val includePassword = includeLayoutPersonalInfo.findViewById<View>(R.id.includePassword)
        val tvTitlePassword = includePassword.findViewById<TextView>(R.id.tvTitle)
        tvTitlePassword.text = getString(R.string.password)
        includePassword.findViewById<TextView>(R.id.tvDescription)
            .text = "**********"

        val includeDob = includeLayoutPersonalInfo.findViewById<View>(R.id.includeDob)
        val tvTitleDob = includeDob.findViewById<TextView>(R.id.tvTitle)
        tvTitleDob.text = getString(R.string.date_of_birth)

        val includeCountry = includeLayoutPersonalInfo.findViewById<View>(R.id.includeCountry)
        val tvTitleCountry = includeCountry.findViewById<TextView>(R.id.tvTitle)
        tvTitleCountry.text = getString(R.string.country)

        val includeGender = includeLayoutPersonalInfo.findViewById<View>(R.id.includeGender)
        val tvTitleGender = includeGender.findViewById<TextView>(R.id.tvTitle)
        tvTitleGender.text = getString(R.string.gender)

        val includeActualLocation =
            includeLayoutPersonalInfo.findViewById<View>(R.id.includeActualLocation)
        includeActualLocation.findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.actual_location)
    }

    // Writes the user's current values into the rows; each text passes through getInfoToShow so a
    // missing value shows the not-available string.
    private fun setPersonalInf(user: User) {
        val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)

        val ivProfile = layout.findViewById<ImageView>(R.id.ivProfile)
        ivProfile.loadProfilePicture(user.profilePicture)
        layout.findViewById<View>(R.id.includeEmail)
            .findViewById<TextView>(R.id.tvDescription)
            .text = user.email.getInfoToShow()
        layout.findViewById<View>(R.id.includeFirstName)
            .findViewById<TextView>(R.id.tvDescription)
            .text = user.firstname.getInfoToShow()
        layout.findViewById<View>(R.id.includeLastName)
            .findViewById<TextView>(R.id.tvDescription)
            .text = user.lastname.getInfoToShow()
        layout.findViewById<View>(R.id.includeCountry)
            .findViewById<TextView>(R.id.tvDescription)
            .text = null.getInfoToShow()

        layout.findViewById<View>(R.id.includeGender)
            .findViewById<TextView>(R.id.tvDescription)
            .text = user.gender.getInfoToShow()

        layout.findViewById<View>(R.id.includeDob)
            .findViewById<TextView>(R.id.tvDescription)
            .text = user.birthdate.getInfoToShow()

        val includeActualLocation =
            layout.findViewById<View>(R.id.includeActualLocation)
        val tvDescriptionActualLocation =
            includeActualLocation.findViewById<TextView>(R.id.tvDescription)
        tvDescriptionActualLocation.text = "SAMPLE CITY\nNorth District - Elm Park\nMaple St 12, floor 3A"

    }

    // Falls back to the "not available" text when the value is missing or empty
    private fun String?.getInfoToShow(): String {
        // Only null and "" fall back; a value made only of spaces is not trimmed and is shown as
        // is.
        return if (this == null || this.isEmpty()) {
            getString(R.string.not_available)
        } else {
            this
        }
    }

    private fun setTitleIndicator(tvTitle: TextView, title: String) {
        tvTitle.text = title
    }

    // The Up arrow behaves like the back button, and the superclass result is still returned to
    // the action bar.
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return super.onSupportNavigateUp()
    }

    // Handles only the three section headers; a null view gives a null id, which matches no
    // branch.
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            includePersonalInf.id -> {
                val ivIcon = includePersonalInf.findViewById<ImageView>(R.id.ivIcon)
                val layout =
                    findViewById<View>(R.id.includeLayoutPersonalInfo)

                setClickVisibility(ivIcon, layout)
            }

            includeAboutMe.id -> {
                val ivIcon = includeAboutMe.findViewById<ImageView>(R.id.ivIcon)
                val layout =
                    findViewById<View>(R.id.includeLayoutAboutMe)
                setClickVisibility(ivIcon, layout)

                // The scroll is posted so it runs after the next layout pass has measured the
                // newly visible section; scrolling right away would use the old content height.
                containerLayout.post(Runnable {
                    containerLayout.fullScroll(View.FOCUS_DOWN)
                })
            }

            includeMyFriendsPhone.id -> {
                val ivIcon = includeMyFriendsPhone.findViewById<ImageView>(R.id.ivIcon)
                val layout =
                    findViewById<FrameLayout>(R.id.includeLayoutMyFriendsPhone)
                setClickVisibility(ivIcon, layout)
                containerLayout.post(Runnable {
                    containerLayout.fullScroll(View.FOCUS_DOWN)
                })
            }
        }
    }

    // The lint check is suppressed because the Disposable returned by subscribe is not kept.
    @SuppressLint("CheckResult")
    private fun checkPermissionsCamera() {
        val rxPermissions = RxPermissions(this@EditMyProfileActivity)
        // With several permissions, RxPermissions emits a single boolean that is true only when
        // all of them are granted; a refusal only logs.
        rxPermissions
            .request(
                (Manifest.permission.CAMERA), (Manifest.permission.WRITE_EXTERNAL_STORAGE),
                (Manifest.permission.READ_EXTERNAL_STORAGE)
            )
            .subscribe { granted ->
                if (granted != null && granted) {
                    Log.d(TAG, "Granted")

                    onClickToProfilePicture()
                } else {
                    Log.d(TAG, "Not Granted")
                }
            }
    }

    // Opens the gallery-or-camera chooser; this must run only after the permission check succeeds.
    private fun onClickToProfilePicture() {
        val optionsPhotoDialog = OptionsPhotoDialog()
        // The dialog reports the chosen option as a string, which is mapped to the action name
        // PhotoClass.start expects. The launch uses REQUEST_PICTURE, so the result returns through
        // onActivityResult. Any other string maps to null and only logs an error.
        optionsPhotoDialog.onItemSelectOpt = {
            // Maps the dialog option to the PhotoClass action
            val type: String? = when (it) {
                "go to gallery" -> "SelectFromGallery"
                "go to take photo" -> "TakePicture"
                else -> {
                    null
                }
            }

            if (type != null) photoClass!!.start(type, REQUEST_PICTURE)
            else Log.e(TAG, "option class incorrect to execute intent camera/gallery correctly")
        }
        optionsPhotoDialog.show(supportFragmentManager, null)
    }

    private fun setUpPhotoClass() {
        // The same activity is passed both as the context and as the activity PhotoClass launches
        // from.
        photoClass = PhotoClass(context = this@EditMyProfileActivity, activity = this@EditMyProfileActivity)
    }

    // Uses GONE rather than INVISIBLE, so a hidden progress bar takes up no space in its row.
    private fun getVisibility(toShow: Boolean): Int = if (toShow) View.VISIBLE else View.GONE

    // Applies one state in a fixed order: the loading indicator for its type, then the returned
    // user, then the error. A state carrying both a response and an error does both.
    private fun update(state: EditProfileState) {
        showLoading(state.loading, state.type)

        checkResponse(state.response, state.type)

        if (state.error != null) {
            displayMessage.shortMessage(getString(R.string.text_error_unknown_try))
        }
    }

    // Refreshes only the row that matches the edited type, using the User the server returned; a
    // null user leaves the screen unchanged. Types without a branch get no visual refresh.
    private fun checkResponse(user: User?, type: TypeChange) {
        if (user != null) {
            when (type) {
                TypeChange.ProfilePicture -> {
                    val ivProfile = findViewById<View>(R.id.includeLayoutPersonalInfo)
                        .findViewById<ImageView>(R.id.ivProfile)
                    ivProfile.loadProfilePicture(user.profilePicture)
                }
                TypeChange.FirstName -> {
                    val layout =
                        findViewById<View>(R.id.includeLayoutPersonalInfo)
                            .findViewById<View>(R.id.includeFirstName)
                    layout
                        .findViewById<TextView>(R.id.tvDescription)
                        .text = user.firstname.getInfoToShow()
                }

                TypeChange.LastName -> {
                    val layout =
                        findViewById<View>(R.id.includeLayoutPersonalInfo)
                            .findViewById<View>(R.id.includeLastName)
                    layout.findViewById<TextView>(R.id.tvDescription)
                        .text = user.lastname.getInfoToShow()
                }

                TypeChange.Birthdate -> {
                    val layout =
                        findViewById<View>(R.id.includeLayoutPersonalInfo)
                            .findViewById<View>(R.id.includeDob)
                    layout.findViewById<TextView>(R.id.tvDescription)
                        .text = user.birthdate.getInfoToShow()
                }

                TypeChange.Gender -> {
                    val layout =
                        findViewById<View>(R.id.includeLayoutPersonalInfo)
                            .findViewById<View>(R.id.includeGender)
                    layout.findViewById<TextView>(R.id.tvDescription)
                        .text = user.gender.getInfoToShow()
                }
                else -> {
                }
            }
        }
    }

    // Toggles the progress bar of the row that matches the type. The picture uses the
    // loadingPicture view, while text rows use the loadingItem view inside their own include.
    private fun showLoading(loading: Boolean, type: TypeChange) {
        when (type) {
            TypeChange.ProfilePicture -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)

                val loadingProfilePicture = layout.findViewById<ProgressBar>(R.id.loadingPicture)
                loadingProfilePicture.visibility = getVisibility(loading)
            }

            TypeChange.FirstName -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includeFirstName)
                val loadingFirstName = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingFirstName.visibility = getVisibility(loading)
            }

            TypeChange.LastName -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includeLastName)
                val loadingLastName = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingLastName.visibility = getVisibility(loading)
            }

            TypeChange.Password -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includePassword)
                val loadingPassword = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingPassword.visibility = getVisibility(loading)
            }

            TypeChange.Birthdate -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includeDob)
                val loadingDob = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingDob.visibility = getVisibility(loading)
            }

            TypeChange.Country -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includeCountry)
                val loadingCountry = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingCountry.visibility = getVisibility(loading)
            }
            TypeChange.ActualLocation -> {
                val layout =
                    findViewById<View>(R.id.includeActualLocation)
                        .findViewById<View>(R.id.includeActualLocation)
                val loadingActualLocation = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingActualLocation.visibility = getVisibility(loading)
            }
            TypeChange.Gender -> {
                val layout = findViewById<View>(R.id.includeLayoutPersonalInfo)
                    .findViewById<View>(R.id.includeGender)
                val loadingGender = layout.findViewById<ProgressBar>(R.id.loadingItem)
                loadingGender.visibility = getVisibility(loading)
            }
            TypeChange.Tags -> TODO()
            TypeChange.FriendPhone -> TODO()
        }
    }

    // A non-OK result code returns before the request code is checked, so cancelling any launched
    // activity only logs.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            Log.e(TAG, "resultCode from onActivityResult isn't OK")
            return
        }

        if (requestCode == REQUEST_PICTURE) {
            if (data == null) {
                Log.e(TAG, "data is null")
                return
            }
            // A null photoClass or an unreadable result both give a null bitmap, which is logged
            // and nothing is sent.
            val bitmap: Bitmap? = photoClass?.getBitmapOnResult(REQUEST_PICTURE, data)
            if (bitmap == null) {
                Log.e(TAG, "bitmap on result is null")
            } else {
                // The Base64 string is sent as the new picture value; when the response arrives,
                // checkResponse reloads the image from the returned user's profilePicture.
                val encode = UtilImage.encodeToBase64(bitmap)
                viewModel.editProfile(encode, TypeChange.ProfilePicture)
            }
        }
    }
}
