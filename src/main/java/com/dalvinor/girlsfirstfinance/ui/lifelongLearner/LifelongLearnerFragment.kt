/*
 * Inflates the lifelong learner layout and adds no behaviour. The loader and the alert of
 * BaseAppFragment come with it unused.
 */
package com.dalvinor.girlsfirstfinance.ui.lifelongLearner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment

/**
 * The lifelong learner service screen: its title under the service toolbar.
 */
class LifelongLearnerFragment : BaseServiceFragment() {

    /**
     * attachToRoot is false because the fragment manager attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lifelong_learner, container, false)
    }
}
