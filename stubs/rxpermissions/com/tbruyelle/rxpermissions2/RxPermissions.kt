// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves: only
// the members the app calls. It asks Android for the permissions through a headless fragment and
// emits whether all of them were granted.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class RxPermissions private constructor(private val context: () -> Context, private val fragmentManager: () -> FragmentManager) {

    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    fun request(vararg permissions: String): Observable<Boolean> {
        // The permission dialog is asked for as soon as request is called, not on subscription as
        // in RxPermissions, where nothing is asked until the returned Observable is subscribed.
        if (permissions.all { ContextCompat.checkSelfPermission(context(), it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val asker = RequestFragment()
        fragmentManager().beginTransaction().add(asker, RequestFragment::class.java.name).commitNow()
        asker.requestPermissions(permissions, REQUEST_CODE)
        return asker.granted
    }

    class RequestFragment : Fragment() {
        val granted: ReplaySubject<Boolean> = ReplaySubject.create()

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            granted.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            granted.onComplete()
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }

    companion object {
        private const val REQUEST_CODE = 42
    }
}
