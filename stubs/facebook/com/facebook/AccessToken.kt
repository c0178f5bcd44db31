// Stand-in for the Facebook SDK's sign-in (com.facebook), a sign-in service that can't be had
// here: only the members the app calls. It signs nobody in by itself; only a caller's own
// setCurrentAccessToken gives it a current access token.
package com.facebook

class AccessToken(val token: String, val userId: String) {

    companion object {
        /**
         * With no token set, getCurrentAccessToken throws here, unlike the Facebook SDK, which
         * returns null.
         */
        private var current: AccessToken? = null

        /** Only read after a login succeeded, which needs a current token. */
        @JvmStatic
        fun getCurrentAccessToken(): AccessToken = current!!

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }

        internal fun hasCurrent() = current != null
    }
}

class FacebookException(message: String?) : RuntimeException(message)

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT?)
    fun onCancel()
    fun onError(error: FacebookException?)
}

/** Results reach the login callbacks on their own here, so there is nothing to forward. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean

    object Factory {
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) = false
        }
    }
}
