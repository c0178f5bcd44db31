/*
 * Shows a fixed layout and holds no state or listeners. It inherits the loader and the alert of
 * BaseAppFragment but uses neither.
 */
package com.dalvinor.girlsfirstfinance.ui.artemis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment

/**
 * Opened from the login's forgotten-password link. The Artemis service has no way to recover a
 * password, so the screen only says so; back returns to the login.
 */
class ArtemisForgotPasswordFragment : BaseServiceFragment() {

    /**
     * attachToRoot is false because the fragment manager attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_artemis_forgot_password, container, false)
}
