/*
 * Runs the second sign-up screen, which shows the passed user's profile picture and requires a
 * first and last name before asking SignUpViewModel to edit the user. onCreate sets up the toolbar
 * and the field hints and registers the ViewModel observers before it reads the "user" extra. A
 * successful edit, reported on editLiveData, hides the progress dialog and opens MainActivity as a
 * new task. A value on showMessageLiveData hides the dialog and shows it as an alert. The skip
 * link opens SignInActivity instead.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_up

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_in.SignInActivity
import com.dalvinor.girlsfirstfinance.utils.loadImage
import com.dalvinor.girlsfirstfinance.utils.passToFontBold
import com.dalvinor.girlsfirstfinance.utils.setToolbar

import kotlinx.android.synthetic.main.activity_sign_up_step2.*

class SignUpStep2Activity : BaseAppActivity(){


    private lateinit var viewModel: SignUpViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up_step2)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setToolbar("",R.drawable.ic_back)
        }
        setLayout()
        // The viewModel lateinit is set here, before the button listeners that call validate are
        // attached.
        initViewModel()
        val user = intent.getParcelableExtra<User>("user")

        // Clips the loaded picture to the view's outline, for example the shape of its background.
        ivProfile.clipToOutline = true
        ivProfile.loadImage(user.profilePicture)
        tvSkip.setOnClickListener {
            startActivity(Intent(this,SignInActivity::class.java))
        }
        btnNext.setOnClickListener {
            validate()
        }
    }


    private fun initViewModel() {
        viewModel = SignUpViewModel()
        // The activity is the lifecycle owner, so these callbacks arrive only while it is active.
        viewModel.editLiveData.observe(this, Observer {
            onSuccess()
        })

        viewModel.showMessageLiveData.observe(this, Observer {
            hideProgressDialog()
            showErrorAlert(it)
        })

        viewModel.init(this)
    }
    private fun setLayout() {
        // Each spinner layout contains a TextInputLayout with the id tilForSpinner, and its edit
        // text gets a field-specific hint.
        spinnerEtCountry.findViewById<TextInputLayout>(R.id.tilForSpinner).editText?.setHint(getString(R.string.country))
        spinnerEtState.findViewById<TextInputLayout>(R.id.tilForSpinner).editText?.setHint(getString(R.string.state))
        spinnerEtCity.findViewById<TextInputLayout>(R.id.tilForSpinner).editText?.setHint(getString(R.string.city))
        spinnerEtWorkStatus.findViewById<TextInputLayout>(R.id.tilForSpinner).editText?.setHint(getString(R.string.work_status))
        spinnerEtHowFoundOut.findViewById<TextInputLayout>(R.id.tilForSpinner).editText?.setHint(getString(R.string.how_found_out_about_us))
        directInviteFriends.findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.invite_friends))
        directPaySettings.findViewById<TextView>(R.id.tvTitle).setText(getString(R.string.payment_settings))
        tvSkip.passToFontBold(getString(R.string.sign_in),this)
    }

    private fun validate(){
        val name = etLayoutName.editText!!.text.toString()
        val lastName = etLayoutLastName .editText!!.text.toString()

        // The branches are checked in order, so at most one error is shown; if both names are
        // empty, only the name field is marked.
        when{
            name.isEmpty() -> showError(
                    etLayoutName ,
                    getString(R.string.empty_field))
            lastName.isEmpty() -> showError(
                    etLayoutLastName ,
                    getString(R.string.empty_field))
            else ->{
                // The dialog stays open until onSuccess or a message from the ViewModel hides it.
                showProgressDialog()
                // Only the two names carry values; every other argument is an empty string.
                viewModel.editUser(name,lastName,"","","","","","","")
            }
        }
    }

    private fun onSuccess(){
        hideProgressDialog()
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes the sign-up screens from the task, so Back
        // from MainActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
    private fun showError(textInput: TextInputLayout, error: String){
        // Setting error on the TextInputLayout shows the message under that field.
        textInput.error  = error
    }
}
