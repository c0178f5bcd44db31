/*
 * Collects an email, password, repeated password, role and camera photo for sign-up, checks them,
 * and passes them to SignUpViewModel. onCreate sets up the views and the view model. Tapping the
 * profile image asks for permissions and then has the view model take a picture; results come back
 * through onActivityResult, which forwards them to the view model, and the bitmap returns through
 * imageLiveData. The next button runs the checks, requires a photo, shows progress and calls
 * signUp. Each state the view model emits hides progress, shows any error and, when it carries a
 * user, opens SignUpStep2Activity.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_up

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.SpinnerHintAdapter
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.TextDialog
import com.dalvinor.girlsfirstfinance.ui.legal.PrivacyPolicyActivity
import com.dalvinor.girlsfirstfinance.ui.legal.TermsAndConditionsActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.hideKeyboard
import com.dalvinor.girlsfirstfinance.utils.passToFontBold
import com.dalvinor.girlsfirstfinance.utils.setToolbar
import com.dalvinor.girlsfirstfinance.utils.UserUtils
import com.dalvinor.girlsfirstfinance.utils.UtilImage
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : BaseAppActivity() {

    // Upper-cased simple class name, used only as the log tag for the permission result.
    private var TAG = SignUpActivity::class.java.simpleName.toUpperCase()
    private lateinit var userTypesList: List<String>
    private lateinit var spinnerRoleAdapter: ArrayAdapter<Any>
    // Stays null until imageLiveData delivers a picture. The next button refuses to sign up while
    // it is null, then Base64-encodes it.
    private var bitmapProfilePicture: Bitmap? = null
    private lateinit var signUpViewModel: SignUpViewModel

    // Attached by setSpannableColor to the "Terms & Conditions" part of the agreement label.
    private val clickSpanTerms = object : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(Intent(this@SignUpActivity, TermsAndConditionsActivity::class.java))
        }
    }

    // Attached by setSpannableColor to the "Privacy Policy" part of the agreement label.
    private val clickSpanPrivacy = object : ClickableSpan() {
        override fun onClick(widget: View) {
            startActivity(Intent(this@SignUpActivity, PrivacyPolicyActivity::class.java))
        }
    }

    /**
     * Called when activity is created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // setContentView must run first, because the synthetic toolbar reference is looked up in
        // the layout it inflates.
        setSupportActionBar(toolbar)
        supportActionBar?.let { it.setToolbar("", R.drawable.ic_back) }
        //spinner
        setUpSpinnerUserRole()

        // The view model must exist before any click or activity result reaches signUpViewModel.
        setUpViewModel()

        val sSkip = getString(R.string.sign_in)
        tvSkip.passToFontBold(sSkip, this)

        tvSkip.setOnClickListener {
            startActivity(Intent(this@SignUpActivity, SignInActivity::class.java))
        }

        //clip the profile image to its outline
        ivProfile.clipToOutline = true
        //Click take a picture
        ivProfile.setOnClickListener {
            // The picture is only taken once the permission request grants every permission it
            // asks for.
            checkPermissionsCamera()
        }

        btnNext.setOnClickListener {

            hideKeyboard()

            // A user already saved in preferences whose first name is null or empty skips every
            // check and the photo rule, and goes straight to step 2 with that user.
            val user = SharedPreferencesManager.getUser(this)
            if(user != null && user.firstname.isNullOrEmpty()) {
                val intent = Intent(this, SignUpStep2Activity::class.java)
                intent.putExtra("user", user)
                startActivity(intent)
                return@setOnClickListener
            }

            // verifySignUp checks the fields first and the terms switch second. The photo check
            // only runs after both pass.
            if (verifySignUp()) {
                if (bitmapProfilePicture == null) {
                    showErrorAlert("Please add a photo")
                    return@setOnClickListener
                }
                // Hidden again in update when the view model emits its next state.
                showProgressDialog()
                // go to next
                signUpViewModel.signUp(
                    etLayoutEmail.editText?.text.toString(),
                    etLayoutPassword.editText?.text.toString(),
                    UtilImage.encodeToBase64(bitmapProfilePicture!!),
                    tilForSpinner.editText!!.text.toString().toLowerCase()
                )
            }
        }


        // Both literal substrings must appear exactly inside the resource text. If one is missing,
        // indexOf returns -1 and setSpan is given a negative start.
        val sTextLabelTerms = getString(R.string.text_i_agree_terms)
        val sTextTerms = "Terms & Conditions"
        val sTextPrivacy = "Privacy Policy"

        setSpannableColor(
            mLabelTermsConditions, sTextLabelTerms, sTextTerms, sTextPrivacy,
            R.style.TextStyleBold, clickSpanTerms, clickSpanPrivacy
        )

    }

    /**
     * applies a text style and a click action to two words of a text view
     *
     * @param textView  textview which will be applied style
     * @param text      all the text of the textview
     * @param firstWord first word which will be styled and clickable
     * @param boldWord  second word which will be styled and clickable
     * @param fontStyle text appearance style
     * @param spanClick click action of the first word
     * @param spanClick2 click action of the second word
     */
    private fun setSpannableColor(
        textView: TextView,
        text: String,
        firstWord: String,
        boldWord: String,
        fontStyle: Int,
        spanClick: ClickableSpan,
        spanClick2: ClickableSpan
    ) {
        //mark only some words of the page
        val textSpannable = SpannableString(text)

        //set first word
        var i = text.indexOf(firstWord)
        // The end is exclusive. If "Terms & Conditions" (18 characters) starts at index 11, the
        // span covers 11 to 29.
        var iLimit = text.indexOf(firstWord) + firstWord.length
        textSpannable.setSpan(
            TextAppearanceSpan(this, fontStyle),
            i, iLimit,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The click span shares the style span's range, so the styled words are exactly the
        // tappable ones.
        textSpannable.setSpan(
            spanClick, i, iLimit,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        //set second word
        i = text.indexOf(boldWord)
        // indexOf finds only the first occurrence, so a phrase that appears twice is styled only
        // where it first appears.
        iLimit = text.indexOf(boldWord) + boldWord.length
        textSpannable.setSpan(
            TextAppearanceSpan(this, fontStyle),
            i, iLimit,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textSpannable.setSpan(
            spanClick2, i, iLimit,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Without LinkMovementMethod the TextView never sends touches to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = textSpannable
    }


    @SuppressLint("CheckResult")
    private fun setUpSpinnerUserRole() {
        // The role names are built by UserUtils from the hint text passed in. The same text
        // becomes the hint of the role field.
        userTypesList = UserUtils.getStringUserTypes(getString(R.string.text_init_role))
        tilForSpinner.editText?.hint = getString(R.string.text_init_role)

        // just emits the list, flatMapIterable splits it into items, map<Any> widens each item,
        // and toList gathers them into a Single of List<Any> that suits ArrayAdapter<Any>. No
        // scheduler is set, so the callback runs at once on this thread.
        Observable.just(userTypesList)
            .flatMapIterable { x -> x }
            .map<Any> { x -> x }
            .toList()
            .subscribe { it, _ ->

                it?.let {
                    spinnerRoleAdapter = SpinnerHintAdapter(
                        this,
                        R.layout.transparent_text_view_for_spinner,
                        it
                    )

                    spinnerRoleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    spinner.adapter = spinnerRoleAdapter
                    // Selecting the position equal to the adapter count is what shows the hint,
                    // and the listener below ignores that position.
                    spinner.setSelection(spinnerRoleAdapter.count) //display hint

                    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                        override fun onItemSelected(
                            parent: AdapterView<*>?, view: View?,
                            position: Int, id: Long
                        ) {
                            // Any real role chosen is copied into the role field's text.
                            // verifyFieldsSignUp checks that text is not empty, and signUp sends
                            // it lower-cased.
                            if (position != spinnerRoleAdapter.count) {
                                tilForSpinner.editText?.setText(userTypesList[position])
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }

                }


            }
    }

    @SuppressLint("CheckResult")
    private fun checkPermissionsCamera() {
        // RxPermissions emits one Boolean, which is true only when all three permissions are
        // granted.
        RxPermissions(this)
            .request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted != null && granted) {
                    Log.d(TAG, "Granted")
                    signUpViewModel.takePicture(this)
                } else {
                    Log.d(TAG, "Not Granted")
                }
            }
    }

    private fun showPhotoSelected(bitmap: Bitmap) {
        ivProfile.setImageBitmap(bitmap)
        // Keeps the bitmap so the next button can check that a photo exists and encode it.
        bitmapProfilePicture = bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result goes to the view model, which decides whether it carries the picture.
        signUpViewModel.handleActivityResult(requestCode, resultCode, data)
    }

    private fun setUpViewModel() {

        // Built directly, so each run of onCreate gets a new view model with no earlier state.
        signUpViewModel = SignUpViewModel()

        signUpViewModel.imageLiveData.observe(this, Observer { bitmap ->
            showPhotoSelected(bitmap)
        })

        signUpViewModel.stateView.observe(this, Observer<SignUpState> { state ->
            state?.let {
                update(it)
            }
        })

        // init runs after both observers are registered.
        signUpViewModel.init(this)

    }

    // Every state hides the progress dialog. A state with both an error and a user shows the
    // message and also navigates.
    private fun update(state: SignUpState) {
        hideProgressDialog()
        checkError(state)
        userLogged(state)
    }

    private fun userLogged(state: SignUpState) {
        if (state.user != null) {
            val intent = Intent(this, SignUpStep2Activity::class.java)
            intent.putExtra("user", state.user)
            startActivity(intent)
        }
    }

    private fun checkError(state: SignUpState) {
        if (state.error != null) {
            val mDisplayMessage = DisplayMessage(containerLayout)
            mDisplayMessage.shortMessage(state.error)
        }
    }

    /**
     * verifies all the fields sign up
     * @return if is all correct
     */
    private fun verifySignUp(): Boolean {
        // The terms dialog appears only when every field is already valid, so at most one kind of
        // error shows at a time.
        var okFields = verifyFieldsSignUp()

        if (okFields) {
            val switchChecked = switchTermsC.isChecked
            if (!switchChecked) {
                okFields = false
                val alert = getString(R.string.text_error_no_check_terms)
                val textDialog = TextDialog()
                val bundle = Bundle()
                bundle.putString("textToShow", alert)
                textDialog.arguments = bundle
                // Uses the class simple name as the fragment tag.
                textDialog.show(this.supportFragmentManager, SignUpActivity::class.simpleName)
            }

        }

        return okFields
    }

    /**
     * Verifies all the fields without check term conditions
     */
    private fun verifyFieldsSignUp(): Boolean {
        // Errors are cleared first so messages from an earlier attempt don't stay on fields that
        // are now valid.
        etLayoutEmail.error = null
        etLayoutPassword.error = null
        etLayoutRepeatPassword.error = null
        tilForSpinner.error = null


        // The chain stops at the first failing check, in this order: email empty, email format,
        // password strength, password match, role chosen. Only that one field gets an error.
        if (!verifyIsNotEmptyField(etLayoutEmail)) return false
        else if (!verifyIsValidEmail(etLayoutEmail)) return false
        else if (!verifyIsValidPassword(
                etLayoutPassword,
                getString(R.string.error_short_password),
                8,
                true,
                true
            )
        ) return false
        else if (!verifyPassword(etLayoutPassword, etLayoutRepeatPassword)) return false
        else if (!verifyIsNotEmptyField(tilForSpinner)) return false
        // Reached only when all five checks pass.
        return true
    }

    /**
     * check if the password is valid  password
     * @param etLayoutPassword  password textview
     * @param messageError      message to display
     * @param minimumCharacterQty minimum number of characters
     * @param validateIsThereNumber If you want to validate that the password contains numbers
     * @param validateIsThereUppercase If you want to validate that the password contains Uppercase
     *
     */
    private fun verifyIsValidPassword(
        etLayoutPassword: TextInputLayout,
        messageError: String,
        minimumCharacterQty: Int,
        validateIsThereNumber: Boolean,
        validateIsThereUppercase: Boolean
    ): Boolean {
        val password = etLayoutPassword.editText?.text.toString()
        //check length
        if (password.length < minimumCharacterQty) {
            // Length is checked before content, so a short password gets the message even if it
            // has a digit and a capital.
            etLayoutPassword.error = messageError
            return false
        }

        //check if the password contains numbers and uppercase letters
        if (validateIsThereNumber || validateIsThereUppercase) {
            var isThereNumber = false
            var isThereUppercase = false
            // "Password1" passes, with P as the capital and 1 as the digit. "password1" fails the
            // uppercase check. A character can't be both a digit and uppercase, so the else-if
            // misses nothing.
            for (character in password) {
                if (!isThereNumber && Character.isDigit(character)) {
                    isThereNumber = true
                } else if (!isThereUppercase && Character.isUpperCase(character)) {
                    isThereUppercase = true
                }
            }

            // The same messageError is shown whichever rule fails.
            if (validateIsThereNumber && !isThereNumber) {
                etLayoutPassword.error = messageError
                return false
            } else if (validateIsThereUppercase && !isThereUppercase) {
                etLayoutPassword.error = messageError
                return false
            }
        }
        return true
    }

    /**
     * Verifies that the fields is not empty and the two matching passwords.
     */
    private fun verifyPassword(etPass: TextInputLayout, etRepeatPass: TextInputLayout): Boolean {
        // The empty checks set their own errors. A mismatch puts the try-again message on the
        // first password field, not on the repeat field.
        return if (!verifyIsNotEmptyField(etPass) || !verifyIsNotEmptyField(etRepeatPass)) {
            false
        } else if (etPass.editText!!.text.toString() != etRepeatPass.editText!!.text.toString()) {
            etPass.error = getString(R.string.try_again)
            false
        } else if (etPass.editText?.text.toString().length < 7) {
            etPass.error = getString(R.string.error_short_password)
            false
        } else {
            true
        }
    }

    /**
     * Verifies that the email is valid
     */
    private fun verifyIsValidEmail(etEmail: TextInputLayout): Boolean {
        val email = etEmail.editText!!.text.toString()
        val pattern = Pattern.compile(
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*"
                    + "(\\.[A-Za-z]{2,})$"
        )
        val matcher = pattern.matcher(email)
        // With ^ and $ in the pattern, find succeeds only when the whole text matches.
        return if (!matcher.find()) {
            etEmail.error = getString(R.string.invalid_email)
            false
        } else {
            etEmail.error = null
            true
        }
    }

    /**
     * check if a textview is empty
     *
     * @param etLayout textview to verify
     * @return true - not empty ; false - empty
     */
    private fun verifyIsNotEmptyField(etLayout: TextInputLayout): Boolean {
        // Only zero length counts as empty, so text made only of spaces passes.
        val isEmpty = etLayout.editText?.text.toString().isEmpty()
        if (isEmpty) {
            etLayout.error = getString(R.string.empty_field)
            return false
        }
        return true
    }

    /**
     * Back to activity before
     */
    override fun onSupportNavigateUp(): Boolean {
        // The back press runs first, then the result from the superclass is returned.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

}
