/*
 * Lets ViewModelProvider build a SignInViewModel with the Application; create ignores modelClass
 * and casts that instance to T.
 */
package com.dalvinor.girlsfirstfinance.ui.start.sign_in

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val application: Application) :
        ViewModelProvider.NewInstanceFactory() {
         override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SignInViewModel(application) as T
        }
    }
