/*
 * Sends a password reset request when the button is pressed. The email text is wrapped in a
 * ForgotPasswordRequest and sent through APIClient, and the loader stays up until the answer or
 * the error comes back on the main thread. The subscription goes into a CompositeDisposable that
 * onDestroy clears.
 */
package com.dalvinor.girlsfirstfinance.ui.start

import android.os.Bundle
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import com.dalvinor.girlsfirstfinance.data.remote.ApiError
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.utils.hideKeyboard
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forgot_password.*

/**
 * Sends the typed e-mail to the server, which mails reset instructions; its answer is shown under
 * the button, a failure in an alert.
 */
class ForgotPasswordActivity : BaseAppActivity() {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        showBack(getString(R.string.forgot_password))

        btnSend.setOnClickListener {
            hideKeyboard()
            // The loader is hidden in both the success and the error callback, so it is gone once
            // a request ends either way.
            showProgressDialog()
            val request = AuthRequest.ForgotPasswordRequest(etLayoutEmail.editText?.text.toString())
            compositeDisposable.add(
                APIClient.getClient().forgotPassword(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe({
                        hideProgressDialog()
                        tvAnswer.text = it.detail
                    }, {
                        hideProgressDialog()
                        // getError receives the throwable and this activity and returns the text
                        // for the alert.
                        showErrorAlert(ApiError().getError(it, this))
                    })
            )
        }
    }

    override fun onDestroy() {
        // A pending request no longer updates a closed screen.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
