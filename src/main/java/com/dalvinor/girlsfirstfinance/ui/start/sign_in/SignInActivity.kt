/*
 * Runs the sign-in screen. Email and password are checked locally and passed to SignInViewModel,
 * and the Facebook button runs the SDK login and hands its token and user id to the same view
 * model. The view model answers through its stateView LiveData. Each SignInState emitted there
 * goes through update, which shows the loading indicator, shows any error and, once a user is
 * present, opens MainActivity as a new task. The Facebook result arrives in onActivityResult,
 * which must pass it to the callbackManager created by the button click.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.SpinnerHintAdapter
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.start.ForgotPasswordActivity
import com.dalvinor.girlsfirstfinance.ui.start.sign_up.SignUpActivity
import com.dalvinor.girlsfirstfinance.utils.DisplayMessage
import com.dalvinor.girlsfirstfinance.utils.UserUtils
import com.dalvinor.girlsfirstfinance.utils.hideKeyboard
import com.dalvinor.girlsfirstfinance.utils.passToFontBold
import com.dalvinor.girlsfirstfinance.utils.showLoading
import io.reactivex.Observable
import io.reactivex.functions.BiConsumer
import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : AppCompatActivity() {

    // Assigned in setUpViewModel, which onCreate calls before any listener is attached.
    lateinit var viewModel: SignInViewModel
    lateinit var displayMessage: DisplayMessage
    // Stays null until the Facebook button is first pressed. Each press replaces it with a new
    // manager, and onActivityResult forwards results only to the latest one.
    var callbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        setUpViewModel()
        setUpSpinner()

        displayMessage = DisplayMessage(containerLayout)

        ivFacebook.setOnClickListener {
            callbackManager = CallbackManager.Factory.create()
            LoginManager.getInstance()
                .logInWithReadPermissions(this, listOf("public_profile", "email"))

            // The callback is registered on the shared LoginManager after the login request
            // starts. It fires only when onActivityResult passes the result through
            // callbackManager.
            LoginManager.getInstance()
                .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult?) {
                    if (result != null) {
                        // The token and user id are read from the SDK's current access token,
                        // which a successful login has set, rather than from result.
                        viewModel.loginWithFacebook(
                            AccessToken.getCurrentAccessToken().token,
                            AccessToken.getCurrentAccessToken().userId
                        )
                    }
                }

                override fun onCancel() {
                }

                override fun onError(error: FacebookException?) {
                    if (error != null) {
                        displayMessage.shortMessage(error.message!!)
                    }
                }

            })
        }

        tvForgottenPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }

        btnLogin.setOnClickListener {
            hideKeyboard()
            // Login is requested only when both fields are non-empty; otherwise verifyFieldsLogin
            // marks the empty field.
            if (verifyFieldsLogin()) {
                viewModel.login(etLayoutEmail.editText?.text.toString(),
                    etLayoutPassword.editText?.text.toString())
            }
        }

        tvToSignUp.passToFontBold(
            getString(R.string.sign_up),
            this)

        tvToSignUp.setOnClickListener {
            startActivity(Intent(this, SignUpActivity::class.java))
        }
    }

    private lateinit var userTypesList: List<String>
    // The Rx chain only widens List<String> to MutableList<Any> for SpinnerHintAdapter.
    // Observable.just is given no scheduler, so the chain runs synchronously and the spinner is
    // ready before onCreate continues.
    @SuppressLint("CheckResult")
    private fun setUpSpinner(){
        userTypesList = UserUtils.getStringUserTypes(getString(R.string.text_init_role))

        Observable.just(userTypesList)
                .flatMapIterable { x -> x }
                .map<Any> { x -> x }
                .toList()
                .subscribe(BiConsumer<MutableList<Any>, Throwable> { types, error ->
                    if (types != null) {
                        // The list argument is non-null only on success; on error it is null and
                        // the spinner is left unset.
                        spinnerAdapter = SpinnerHintAdapter(this, R.layout.simple_spinner_item_white, types)
                        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        spinner.setAdapter(spinnerAdapter)
                        // Last position is the hint entry
                        spinner.setSelection(spinnerAdapter.count)
                        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }

                            override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, i: Int, l: Long) {
                            }

                        }
                    }
                })
    }

    private lateinit var spinnerAdapter: SpinnerHintAdapter
    private fun setUpViewModel() {
        // Observing with this activity as the lifecycle owner stops delivery once the activity is
        // destroyed.
        viewModel = ViewModelProvider(this, ViewModelFactory(application)).get(SignInViewModel::class.java)
        viewModel.stateView.observe(this, object : Observer<SignInState> {
            override fun onChanged(state: SignInState?) {
                if (state != null) {
                    update(state)
                }
            }
        })
    }

    // Every state is applied in full, in this order: loading, then error, then navigation. One
    // state can therefore both show an error and open MainActivity.
    private fun update(state: SignInState) {
        updateProgressBar(state)
        checkError(state)
        userLoggedIn(state);
    }

    private fun userLoggedIn(state: SignInState) {
        if (state.user != null) {
            // Overwrites the activity's own intent property. NEW_TASK together with CLEAR_TASK
            // removes this screen from the back stack, so Back from MainActivity does not return
            // here.
            intent = Intent(this, MainActivity::class.java)
            intent.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            startActivity(intent)
        }
    }

    private fun updateProgressBar(state: SignInState) {
        loadingLogin.showLoading(
            state.loading,
            buttonsLayout)
    }

    private fun checkError(state: SignInState) {
        if (state.error != null) {
            // Builds a new DisplayMessage on containerLayout for each error instead of using the
            // displayMessage field.
            DisplayMessage(containerLayout)
                .shortMessage(state.error)
        }
    }

    private fun verifyFieldsLogin(): Boolean {
        // Old errors are cleared first, so a field fixed since the last attempt loses its message.
        // Email is checked before password, and the method returns at the first empty field: with
        // both empty, only the email field shows the error.
        etLayoutEmail.error = null
        etLayoutPassword.error = null

        if (etLayoutEmail.editText?.text.toString().isEmpty()) {
            etLayoutEmail.error = getString(R.string.empty_field)
            return false
        } else if (etLayoutPassword.editText?.text.toString().isEmpty()) {
            etLayoutPassword.error = getString(R.string.empty_field)
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Before the first Facebook click, callbackManager is null and nothing is forwarded.
        callbackManager?.onActivityResult(requestCode,resultCode,data)
    }
}
