// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), a sign-in service that can't
// be had here: a login succeeds only with a current access token that a caller set, and is
// cancelled otherwise.
package com.facebook.login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {

    private var callback: FacebookCallback<LoginResult>? = null

    /** The outcome comes later on the main thread, as the SDK's own login screen would give it. */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        Handler(Looper.getMainLooper()).post {
            if (AccessToken.hasCurrent()) {
                callback?.onSuccess(LoginResult(AccessToken.getCurrentAccessToken()))
            } else {
                callback?.onCancel()
            }
        }
    }

    /**
     * callbackManager is ignored here, unlike the Facebook SDK, where the login result reaches
     * this callback only through that manager's onActivityResult.
     */
    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
