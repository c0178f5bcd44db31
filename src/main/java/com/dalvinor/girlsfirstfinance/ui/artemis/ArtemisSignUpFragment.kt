/*
 * Collects a username, a password and a repeated password for the Artemis service, and requires
 * the terms switch to be on before calling ArtemisViewModel.register under a progress dialog.
 * Field validation runs before the terms check, so field errors are reported first and the terms
 * dialog appears only for otherwise valid input. The terms label is built as a SpannableString in
 * which one phrase is styled bold and made clickable to open TermsAndConditionsActivity. Results
 * return through the same two LiveData streams the login screen uses. On success the user is
 * stored and ArtemisFragment replaces this screen, and on failure an error alert is shown.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.google.android.material.textfield.TextInputLayout
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.ui.MainActivity
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.ui.legal.TermsAndConditionsActivity

class ArtemisSignUpFragment : BaseServiceFragment() {

    /**
     * Assigned in initViewModel at the start of onViewCreated, before any click can reach it.
     */
    lateinit var viewModel: ArtemisViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_artemis_sign_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViewModel()

        requireView().findViewById<AppCompatButton>(R.id.btnSignUp).setOnClickListener {
            if (validate()) {
                // Returning here happens before showProgressDialog, so there is no dialog left to
                // hide; the user only sees the terms message.
                if (!requireView().findViewById<Switch>(R.id.switchTermsC).isChecked) {
                    AppDialog.showDialog(
                        context,
                        getString(R.string.app_name),
                        getString(R.string.text_error_no_check_terms)
                    )
                    return@setOnClickListener
                }

                showProgressDialog()
                viewModel.register(
                    requireView().findViewById<TextInputLayout>(R.id.etLayoutUsername).editText!!.text.toString(),
                    requireView().findViewById<TextInputLayout>(R.id.etLayoutPassword).editText!!.text.toString()
                )
            }
        }

        // The phrase passed as the third argument must appear verbatim in the string resource,
        // because setSpannableColor locates it by text search.
        setSpannableColor(
            requireView().findViewById(R.id.mLabelTermsConditions),
            getString(R.string.i_agree_with_terms),
            "Terms & Conditions",
            R.style.TextStyleBold,
            clickSpanTerms
        )
    }

    private fun setSpannableColor(
        textView: TextView,
        completeText: String,
        sTextTerms: String,
        fontStyle: Int,
        span: ClickableSpan
    ) {
        val sp = SpannableString(completeText)
        // s and e bound the first occurrence of the phrase. For example, if it starts at index 15,
        // its 18 characters give e = 33, and both spans cover indices 15 up to, but not including,
        // 33.
        val s = sp.indexOf(sTextTerms)
        val e = sp.indexOf(sTextTerms) + sTextTerms.length
        sp.setSpan(
            TextAppearanceSpan(context, fontStyle),
            s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sp.setSpan(span, s, e, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so the
        // phrase would be styled but not clickable.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(sp)
    }

    /**
     * As a property initialiser this runs at construction, so it already exists when onViewCreated
     * passes it to setSpannableColor. It launches TermsAndConditionsActivity with an IS_ARTEMIS
     * extra set to true.
     */
    private val clickSpanTerms: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(context, TermsAndConditionsActivity::class.java)

            intent.putExtra("IS_ARTEMIS", true)
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        viewModel = ArtemisViewModel()
        // Sign-up success arrives on registerLiveData and ends the same way as a login: the
        // returned user is saved and the Artemis home fragment is shown without adding to the back
        // stack.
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
     * Checks run in order and stop at the first failure. For example, password "abc" with repeat
     * "abd" passes all three empty checks, reaches the comparison and marks both password fields
     * with the mismatch message.
     */
    private fun validate(): Boolean {
        val mUsername =
            requireView().findViewById<TextInputLayout>(R.id.etLayoutUsername).editText!!.text.toString()
        val mPassword =
            requireView().findViewById<TextInputLayout>(R.id.etLayoutPassword).editText!!.text.toString()
        val mRePassword =
            requireView().findViewById<TextInputLayout>(R.id.etLayoutRepeatPassword).editText!!.text.toString()

        if (mUsername.isEmpty()) {
            showError(requireView().findViewById(R.id.etLayoutUsername), getString(R.string.empty_field))
            return false
        } else if (mPassword.isEmpty()) {
            showError(requireView().findViewById(R.id.etLayoutPassword), getString(R.string.empty_field))
            return false
        } else if (mRePassword.isEmpty()) {
            showError(requireView().findViewById(R.id.etLayoutRepeatPassword), getString(R.string.empty_field))
            return false
        } else if (mPassword != mRePassword) {
            showError(requireView().findViewById(R.id.etLayoutPassword), "Passwords must match")
            showError(requireView().findViewById(R.id.etLayoutRepeatPassword), "Passwords must match")
            return false
        }
        return true
    }

    private fun showError(textInput: TextInputLayout, error: String) {
        textInput.error = error
    }
}
