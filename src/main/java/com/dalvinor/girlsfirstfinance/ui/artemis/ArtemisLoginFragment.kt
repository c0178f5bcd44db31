/*
 * Collects a username and password for the Artemis service, checks that both are filled in, and
 * passes them to ArtemisViewModel.login while a progress dialog is shown. Results come back
 * through two LiveData streams observed in initViewModel. On success, registerLiveData delivers a
 * UserArtemis, which is stored with SharedPreferencesManager before MainActivity swaps in
 * ArtemisFragment. On failure, showMessageLiveData delivers a message that is shown as an error
 * alert. initViewModel runs before any click handler is attached, so the observers and
 * viewModel.init are in place before login can be called. The sign-up and forgot-password links
 * push their screens onto MainActivity's back stack.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.utils.passToFontBold

class ArtemisLoginFragment : BaseServiceFragment() {

    /**
     * Assigned in initViewModel, which onViewCreated calls first; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ArtemisViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_artemis_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViewModel()

        // The progress dialog and login call start only when validate passes; the dialog is hidden
        // again either in onSuccess or in the message observer.
        requireView().findViewById<AppCompatButton>(R.id.btnLogin).setOnClickListener {
            if (validate()) {
                showProgressDialog()
                viewModel.login(
                    requireView().findViewById<TextInputLayout>(R.id.etLayoutUsername).editText!!.text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.etLayoutPassword).editText!!.text.toString()
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tvToSignUp).passToFontBold(getString(R.string.sign_up), context)
        requireView().findViewById<TextView>(R.id.tvToSignUp).setOnClickListener {
            (activity as MainActivity).changeFragmentAddStack(getString(R.string.service_artemis), ArtemisSignUpFragment())
        }
        requireView().findViewById<TextView>(R.id.tvForgottenPassword).setOnClickListener {
            (activity as MainActivity).changeFragmentAddStack(getString(R.string.service_artemis), ArtemisForgotPasswordFragment())
        }
    }

    private fun initViewModel() {
        viewModel = ArtemisViewModel()
        // Observed with the fragment as lifecycle owner, so LiveData delivers updates only while
        // the fragment is at least started and drops the observer when it is destroyed.
        viewModel.registerLiveData.observe(this,
            Observer {
                onSuccess(it)
            }
        )
        viewModel.showMessageLiveData.observe(this,
            Observer {
                hideProgressDialog()
                showErrorAlert(it)
            }
        )
        viewModel.init(context)
    }

    private fun onSuccess(userArtemis: UserArtemis) {
        hideProgressDialog()
        SharedPreferencesManager.setUserArtemis(context, userArtemis)
        (activity as MainActivity).changeFragment(getString(R.string.service_artemis), ArtemisFragment())
    }

    /**
     * Both field errors are cleared first so a corrected field loses its old message. After that,
     * only the first empty field is flagged: with both fields empty, just the username shows the
     * error.
     */
    private fun validate(): Boolean {
        val mUsername =
            requireView().findViewById<TextInputLayout>(R.id.etLayoutUsername).editText!!.text.toString()
        val mPassword =
            requireView().findViewById<TextInputLayout>(R.id.etLayoutPassword).editText!!.text.toString()
        requireView().findViewById<TextInputLayout>(R.id.etLayoutUsername).error = null
        requireView().findViewById<TextInputLayout>(R.id.etLayoutPassword).error = null

        if (mUsername.isEmpty()) {
            showError(requireView().findViewById(R.id.etLayoutUsername), getString(R.string.empty_field))
            return false
        } else if (mPassword.isEmpty()) {
            showError(requireView().findViewById(R.id.etLayoutPassword), getString(R.string.empty_field))
            return false
        }
        return true
    }

    private fun showError(textInput: TextInputLayout, error: String) {
        textInput.error = error
    }
}
