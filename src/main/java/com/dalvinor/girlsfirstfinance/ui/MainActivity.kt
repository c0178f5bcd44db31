/*
 * Hosts the main screen, where a bottom navigation bar switches between four root fragments and
 * service screens open on top of them. A hold on the bottom-bar profile picture toggles a panic
 * state stored in SharedPreferencesManager, and that state sets the toolbar gradient. Selecting a
 * tab clears the fragment back stack and shows that tab's root. openServiceScreen records the root
 * it was called from and opens a service fragment, usually through changeFragmentAddStack and for
 * a logged-in Artemis user through changeFragment, which sets clearStack. onBackPressed reads the
 * recorded root and clearStack to pop, return to the root tab, or ask for a second press before
 * exiting. Turning panic on also asks for location permission and passes the last known location
 * to the Sticky situation view model.
 */
package com.dalvinor.girlsfirstfinance.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.adapters.ServiceItem
import com.dalvinor.girlsfirstfinance.base.BaseAppActivity
import com.dalvinor.girlsfirstfinance.base.BaseServiceFragment
import com.dalvinor.girlsfirstfinance.data.SharedPreferencesManager
import com.dalvinor.girlsfirstfinance.ui.artemis.ArtemisFragment
import com.dalvinor.girlsfirstfinance.ui.artemis.ArtemisLoginFragment
import com.dalvinor.girlsfirstfinance.ui.cv.CVFragment
import com.dalvinor.girlsfirstfinance.ui.dailyTonic.DailyFragment
import com.dalvinor.girlsfirstfinance.ui.dialog.AppDialog
import com.dalvinor.girlsfirstfinance.ui.dialog.ServiceDialog
import com.dalvinor.girlsfirstfinance.ui.financeYourFuture.FinanceYourFutureFragment
import com.dalvinor.girlsfirstfinance.ui.friend.StickySituationViewModel
import com.dalvinor.girlsfirstfinance.ui.jobs.JobsFragment
import com.dalvinor.girlsfirstfinance.ui.lifelongLearner.LifelongLearnerFragment
import com.dalvinor.girlsfirstfinance.ui.meetYourMentor.MeetYourMentorFragment
import com.dalvinor.girlsfirstfinance.ui.meet_up.MeetUpFragment
import com.dalvinor.girlsfirstfinance.ui.message.MessagesFragment
import com.dalvinor.girlsfirstfinance.ui.profile.ProfileFragment
import com.dalvinor.girlsfirstfinance.ui.profile.profile.ProfileActivity
import com.dalvinor.girlsfirstfinance.ui.services.ServicesFragment
import com.dalvinor.girlsfirstfinance.ui.stickySituation.StickySituationFragment
import com.dalvinor.girlsfirstfinance.ui.talkItThrough.TalkItThroughFragment
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import com.dalvinor.girlsfirstfinance.utils.loadImage
import com.dalvinor.girlsfirstfinance.utils.loadProfilePicture
import com.dalvinor.girlsfirstfinance.utils.setToolbar as setActionBarToolbar
import com.dalvinor.girlsfirstfinance.utils.showFragment
import com.dalvinor.girlsfirstfinance.utils.showFragmentAddStack
import com.dalvinor.girlsfirstfinance.utils.showServiceFragment
import com.patloew.rxlocation.RxLocation
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_main.*
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseAppActivity() {

    private val TAG = MainActivity::class.java.simpleName

    lateinit var intentProfile: Intent
    lateinit var intentNotification: Intent
    /**
     * Created on each touch-down and run on a background thread; every place the count ends
     * cancels and purges it.
     */
    var mTimer: Timer? = null
    /**
     * Timer ticks counted since the current touch-down; 6 ticks toggles panic, and the value at
     * release picks what the release does.
     */
    var mSegCounter = 0

    private var doubleBackToExitPressedOnce = false
    /**
     * Root fragment the current service screen was opened from, set by openServiceScreen;
     * onBackPressed uses it to restore the title or reselect the matching tab.
     */
    private var currentRootFragment: Fragment? = null
    /**
     * True only after changeFragment; back then returns to the root tab instead of popping one
     * entry.
     */
    private var clearStack = false
    /**
     * Built directly instead of through a ViewModelProvider, so each activity instance gets a new
     * one.
     */
    private val stickySituationViewModel = StickySituationViewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initToolbar(findViewById(R.id.toolbar))

        val user = SharedPreferencesManager.getUser(this@MainActivity)

        findViewById<ImageView>(R.id.ivProfileItemBN).setClipToOutline(true)
        findViewById<ImageView>(R.id.ivProfileItemBN).loadImage(user!!.profilePicture)

        findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
            startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
        }

        profileButtonAction()
        // The observer is tied to this activity's lifecycle, so view-model messages show as alerts
        // only while the activity is active.
        stickySituationViewModel.showMessageLiveData.observe(this, Observer { showErrorAlert(it) })
        stickySituationViewModel.init(this)

       // Selecting a tab first pops every stacked service screen (inclusively), then
       // shows that tab's root fragment. Reselecting the tab that is already shown only logs.
       findViewById<BottomNavigationView>(R.id.bottomNavigation)?.setOnNavigationItemSelectedListener { item ->
            mBgPhoto.setBackgroundResource(R.drawable.circle)
            val s = item.title.toString()
            // Resets to the normal gradient first; each known tab then sets it again from the
            // stored panic state.
            setToolbar(isPanic = false)
            toolbarMain.findViewById<TextView>(R.id.mOption).visibility = View.GONE
            toolbarMain.findViewById<ImageButton>(R.id.btnNotification).visibility = View.VISIBLE
            // Root screens have no up arrow; changeFragmentAddStack and changeFragment turn it
            // back on.
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            when (item.itemId) {
                R.id.mHome -> {
                    supportActionBar?.setActionBarToolbar(getString(R.string.home), null)
                    setToolbar(SharedPreferencesManager.isInPanic(this))
                    if (supportFragmentManager.findFragmentById(fragmentPlace.id) is HomeFragment) {
                        Log.d(TAG, s)
                    } else {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        HomeFragment().showFragment(fragmentPlace.id, supportFragmentManager, null)
                    }
                }

                R.id.mMessages -> {
                    supportActionBar?.setActionBarToolbar(getString(R.string.messages), null)
                    setToolbar(SharedPreferencesManager.isInPanic(this))
                    if (supportFragmentManager.findFragmentById(fragmentPlace.id) is MessagesFragment) {
                        Log.d(TAG, s)
                    } else {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        MessagesFragment().showFragment(fragmentPlace.id, supportFragmentManager, null)
                    }
                }

                R.id.mMyCV -> {
                    supportActionBar?.setActionBarToolbar(getString(R.string.my_cv), null)
                    setToolbar(SharedPreferencesManager.isInPanic(this))
                    if (supportFragmentManager.findFragmentById(fragmentPlace.id) is CVFragment) {
                        Log.d(TAG, s)
                    } else {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        CVFragment().showFragment(fragmentPlace.id, supportFragmentManager, null)
                    }
                }

                R.id.mServices -> {
                    supportActionBar?.setActionBarToolbar(getString(R.string.services), null)
                    setToolbar(SharedPreferencesManager.isInPanic(this))
                    if (supportFragmentManager.findFragmentById(fragmentPlace.id) is ServicesFragment) {
                        Log.d(TAG, s)
                    } else {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                        ServicesFragment().showFragment(fragmentPlace.id, supportFragmentManager, null)
                    }
                }

                else -> println("Invalid item id")
            }
            // Returning true lets the bar show the item as selected.
            true
        }

        // Setting the selected item calls the listener above, which is how the Home fragment first
        // appears; openServiceScreen and onBackPressed use the same call to switch tabs.
        bottomNavigation.selectedItemId = R.id.mHome

    }

    private fun profileButtonAction() {
        // Returning true for every event keeps this listener receiving the rest of the gesture
        // after ACTION_DOWN, so the release and cancel cases below are reached.
        ivProfileItemBN.setOnTouchListener { v, event ->

            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    mTimer = Timer()
                    mSegCounter = 0
                    Log.i("TIMER", "INIT")
                    // Delay 0 and period 1000 ms: the first tick runs at once with the count at 0,
                    // so nothing is shown. At 1 s the count is 1 and the label shows 5. It then
                    // shows 4, 3, 2 and 1, and the tick at 5 s brings the count to 6. A hold of
                    // about five seconds therefore toggles panic.
                    mTimer!!.schedule(object : TimerTask() {
                        override fun run() {
                            Log.i("TIMER", mSegCounter.toString())

                            if (mSegCounter != 0) {
                                Log.i("TIMER", "Contadior: " + mSegCounter.toString())

                                // Read here: the posted block runs after the increment below.
                                val secondsLeft = 6 - mSegCounter
                                runOnUiThread {
                                    mTimerLabel.visibility = View.VISIBLE
                                    mTimerLabel.text = ""+secondsLeft
                                    Log.i("TIMER", "5 - mSegCounter: " + (5-mSegCounter).toString())

                                }
                            }

                            mSegCounter += 1
                            if (mSegCounter == 6) {
                                // changeToStickySituation posts its own work to the UI thread, so
                                // calling it from the timer thread is allowed here.
                                changeToStickySituation()
                                mTimer?.cancel()
                                mTimer?.purge()
                            }
                        }

                    }, 0, 1000)
                }

                // A cancelled gesture (taken over, or the screen closing) stops the count and
                // toggles nothing.
                MotionEvent.ACTION_CANCEL -> {
                    mTimer?.cancel()
                    mTimer?.purge()
                    mTimerLabel.visibility = View.GONE
                    mSegCounter = 0
                }

                MotionEvent.ACTION_UP -> {
                    Log.i("TIMER", "END")

                    // A release before the second tick (count 0 or 1) counts as a tap and opens
                    // the profile.
                    if (mSegCounter in 0..1) {
                        openProfile()
                    }

                    // A release with a count of 2 to 5 is a hold stopped too soon and only shows a
                    // hint. The hint depends on whether the hold would have turned panic on or
                    // off. After a completed toggle the count is 6, so neither branch runs.
                    if(mSegCounter in 2..5){
                        if(SharedPreferencesManager.isInPanic(this)){
                            Toast.makeText(
                                this,
                                getString(R.string.hold_5_second_to_come_back),
                                Toast.LENGTH_LONG
                            ).show()
                        }else{
                            Toast.makeText(
                                this,
                                getString(R.string.hold_5_second_to_change),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                        mTimerLabel.visibility = View.GONE
                        mTimerLabel.text = ""

                    mSegCounter = 0

                    mTimer?.cancel()
                    mTimer?.purge()

                }
            }
            true
        }
    }

    /**
     * Toggles the stored panic flag on the UI thread. Turning it on records the current time as
     * "yyyy-MM-dd HH:mm:ss" and alerts friends. Turning it off clears the stored date to an empty
     * string.
     */
    fun changeToStickySituation() {
        runOnUiThread {
            mTimerLabel.visibility = View.GONE
            mTimerLabel.text = ""

            if(!SharedPreferencesManager.isInPanic(this)){
                Toast.makeText(this, getString(R.string.change_to_sticky_situation), Toast.LENGTH_SHORT).show()
                SharedPreferencesManager.setPanic(true,this)
                setToolbar(true)
                SharedPreferencesManager.setPanicDate(
                    DateUtils().convertFromDateToString(Date(), "yyyy-MM-dd HH:mm:ss"),this)
                tellFriends()
            }else{
                Toast.makeText(this, getString(R.string.change_to_normal_situation), Toast.LENGTH_SHORT).show()
                SharedPreferencesManager.setPanic(false,this)
                setToolbar(false)
                SharedPreferencesManager.setPanicDate("",this)
            }

        }
    }

    /**
     * Panic mode tells the friends chosen in Sticky situation: the last location, got as
     * TalkItThroughFragment gets it, is registered with the server.
     */
    @SuppressLint("MissingPermission")
    private fun tellFriends() {
        // RxPermissions emits true only when both location permissions are granted; if either is
        // refused, nothing happens.
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted ->
                if (granted) {
                    // lastLocation may finish without a value when the device has no cached fix;
                    // the null check also skips a missing location, so no registration is made in
                    // either case.
                    RxLocation(this).location().lastLocation().subscribe({ location ->
                        if (location != null) stickySituationViewModel.registerStickySituation(location)
                    }, { showErrorAlert("Error getting your current location") })
                }
            }
    }

    internal fun openProfile() {
        // The profile fragment is replaced only if it is not already shown; the highlight, title
        // and unchecking below run either way.
        if (supportFragmentManager.findFragmentById(fragmentPlace.id) !is ProfileFragment) {
            ProfileFragment().showFragment(
                fragmentPlace.id,
                supportFragmentManager,
                null
            )
        }

        mBgPhoto.setBackgroundResource(R.drawable.circle_pink)
        supportActionBar?.title = getString(R.string.profile)
        uncheckAllItems(bottomNavigation)
    }

    /**
     * The menu group is exclusive, which normally keeps one item checked. It is made
     * non-exclusive, all items are cleared, and then it is made exclusive again so later tab taps
     * still check one item. Items with no group id belong to group 0.
     */
    fun uncheckAllItems(navigationView: BottomNavigationView) {
        navigationView.menu.setGroupCheckable(0, true, false);
        for (i in 0 until navigationView.menu.size()) {
            val item = navigationView.menu.getItem(i)
            item.isChecked = false
        }
        navigationView.menu.setGroupCheckable(0, true, true);
    }

    private fun initToolbar(toolbar: Toolbar?) {
        setSupportActionBar(toolbar)

        // init
        intentProfile = Intent(this@MainActivity, ProfileActivity::class.java)
        intentNotification = Intent(this@MainActivity, NotificationActivity::class.java)

        // set profilePic round
        toolbarMain.findViewById<ImageView>(R.id.ivProfile).setClipToOutline(true)
        val user = SharedPreferencesManager.getUser(this@MainActivity)
        toolbarMain.findViewById<ImageView>(R.id.ivProfile).loadProfilePicture(user?.profilePicture)
        toolbarMain.findViewById<ImageView>(R.id.ivProfile).setOnClickListener {
            startActivity(intentNotification)
        }
        toolbarMain.findViewById<ImageButton>(R.id.btnNotification).setOnClickListener {
            startActivity(intentNotification)
        }

    }

    /**
     * Reloads the bottom-bar profile picture from the stored user; a missing user passes null to
     * loadImage.
     */
    fun updateProfile() {
        val user = SharedPreferencesManager.getUser(this@MainActivity)
        findViewById<ImageView>(R.id.ivProfileItemBN).loadImage(user?.profilePicture)
    }

    private fun setToolbar( isPanic : Boolean){
        // A pink gradient marks panic mode and the app gradient marks normal mode; every screen
        // change calls this again with the stored flag.
        findViewById<Toolbar>(R.id.toolbar).background = if(isPanic) getDrawable(R.drawable.gradient_pink) else getDrawable(R.drawable.gradient_app)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    private fun checkDoubleBackForExit() {
        // A second press within 2000 ms of the first reaches the default back handling. The
        // Handler posts to this thread's looper to reset the flag.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, getString(R.string.click_back_twice), Toast.LENGTH_SHORT).show()
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    override fun onRestart() {
        // Reloads the toolbar picture when the activity comes back to the foreground, so a picture
        // changed on another screen appears.
        Log.d(TAG, "On restart")
        val user = SharedPreferencesManager.getUser(this@MainActivity)
        toolbarMain.findViewById<ImageView>(R.id.ivProfile).loadProfilePicture(user?.profilePicture)
        super.onRestart()
    }

    /**
     * Services are matched by comparing service.name with localized string resources, so a name
     * must equal the string for the current locale. A name that matches no branch opens no screen
     * but can still show the service dialog.
     */
    fun openServiceScreen(service: ServiceItem, rootFragment: Fragment) {

        if (service.name == getString(R.string.service_talk_it_through)) {
            AppDialog.showDialog(this, getString(R.string.app_name), "Coming Soon")
            return
        }


        currentRootFragment = rootFragment

        // The dialog is posted 200 ms later, after the screen change below has been requested in
        // this call.
        if (SharedPreferencesManager.mustShowServiceDialog(service.name, this)) {
            Handler().postDelayed({
                val dialog = ServiceDialog(service)
                dialog.setOnClickAccept { }
                dialog.show(supportFragmentManager, null)
            }, 200)
        }






        when (service.name) {
            getString(R.string.service_daily_tonic) -> changeFragmentAddStack(
                service.name,
                DailyFragment()
            )
            getString(R.string.service_talk_it_through) -> changeFragmentAddStack(
                getString(R.string.wellness_warriors),
                TalkItThroughFragment()
            )
            getString(R.string.service_sticky_situation) -> changeFragmentAddStack(
                service.name,
                StickySituationFragment()
            )
            // Rock your resume opens no stacked screen: it selects the CV tab, whose listener
            // clears the back stack.
            getString(R.string.service_rock_your_resume) -> bottomNavigation.selectedItemId =
                R.id.mMyCV
            getString(R.string.service_life_long) -> changeFragmentAddStack(
                service.name,
                LifelongLearnerFragment()
            )
            getString(R.string.service_finance_your_future) -> changeFragmentAddStack(
                service.name,
                FinanceYourFutureFragment()
            )
            getString(R.string.service_empowered_earner) -> changeFragmentAddStack(
                service.name,
                JobsFragment()
            )
            getString(R.string.service_meet_your_mentor) -> changeFragmentAddStack(
                service.name,
                MeetYourMentorFragment()
            )
            // A stored Artemis user opens ArtemisFragment through changeFragment, which sets
            // clearStack. Without one, the login screen is opened on the stack.
            getString(R.string.service_artemis) -> {

                val user = SharedPreferencesManager.getUserArtemis(this)

                if(user != null){
                    changeFragment(getString(R.string.service_artemis), ArtemisFragment())
                }else{
                    changeFragmentAddStack(service.name, ArtemisLoginFragment())
                }



            }
           getString(R.string.service_meet_up) -> changeFragmentAddStack(
               service.name,
               MeetUpFragment()
           )

        }
    }

    override fun onBackPressed() {

        // Only service screens get special handling. Any other fragment, including the tab roots
        // and the profile, goes through the double-press exit check.
        if (supportFragmentManager.findFragmentById(fragmentPlace.id) is BaseServiceFragment) {
            // With a single entry, the pop about to happen returns to the root. For example, with
            // Daily tonic opened from Home, the toolbar goes back to the Home title without the up
            // arrow before popping.
            if (supportFragmentManager.backStackEntryCount == 1) {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)

                if (currentRootFragment is HomeFragment) {
                    supportActionBar?.setActionBarToolbar(getString(R.string.home), null)
                }
                if (currentRootFragment is ServicesFragment) {
                    supportActionBar?.setActionBarToolbar(getString(R.string.services), null)
                }
                setToolbar(SharedPreferencesManager.isInPanic(this))
            }
            // After changeFragment, back reselects the root's tab instead of popping. The tab
            // listener then clears the whole stack and shows a new root. If the root is neither
            // Home nor Services, only the state is reset.
            if (clearStack) {
                clearStack = false

                if (currentRootFragment is HomeFragment) {
                    bottomNavigation.selectedItemId = R.id.mHome
                }
                if (currentRootFragment is ServicesFragment) {
                    bottomNavigation.selectedItemId = R.id.mServices
                }
                currentRootFragment = null
            } else {
                super.onBackPressed()
            }

        } else {
            checkDoubleBackForExit()
        }
    }

    /**
     * Clears clearStack so back pops one entry, shows the back icon and title, and opens the
     * service fragment with showFragmentAddStack.
     */
    fun changeFragmentAddStack(title: String, fragmentService: BaseServiceFragment) {
        clearStack = false
        supportActionBar?.setActionBarToolbar(title, R.drawable.ic_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fragmentService.showFragmentAddStack(fragmentPlace.id, supportFragmentManager, null)
        setToolbar(SharedPreferencesManager.isInPanic(this))

    }

    /**
     * Sets clearStack so the next back returns to the root tab instead of popping one entry.
     */
    fun changeFragment( title: String, fragment: Fragment) {
        clearStack = true
        supportActionBar?.setActionBarToolbar(title, R.drawable.ic_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fragment.showServiceFragment(fragmentPlace.id, supportFragmentManager, null)
        setToolbar(SharedPreferencesManager.isInPanic(this))
    }

    /**
     * This replaces the notification button with a text option. The tab listener hides the option
     * and shows the button again on every selection.
     */
    fun showToolbarOption(optionLabel: String, onClick: () -> Unit ){
        toolbarMain.findViewById<ImageButton>(R.id.btnNotification).visibility = View.GONE
        toolbarMain.findViewById<TextView>(R.id.mOption).visibility = View.VISIBLE
        toolbarMain.findViewById<TextView>(R.id.mOption).text = optionLabel
        toolbarMain.findViewById<TextView>(R.id.mOption).setOnClickListener {
            onClick()
        }
    }


    private fun openSection(service: ServiceItem){

    }
}
