/*
 * Keeps the app's local state in one private SharedPreferences file, reached only through static
 * companion functions that reopen the file on each call. Two user objects are stored as Gson JSON
 * strings, and reads turn any parse failure into null. A panic flag is paired with a timestamp
 * string set separately through setPanicDate, and isInPanic may clear the flag as a side effect of
 * reading it. Other keys hold the Artemis pop-up flag, one show-once flag per dialog title and a
 * sticky option title. Every write uses apply, so it is committed asynchronously.
 */
package com.dalvinor.girlsfirstfinance.data

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dalvinor.girlsfirstfinance.data.entities.User
import com.dalvinor.girlsfirstfinance.data.entities.artemis.UserArtemis
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Hours

class SharedPreferencesManager {

    companion object {

        /**
         * Every function here reads and writes this single file, so keys must stay distinct across
         * the whole set below.
         */
        private const val PREFS_NAME = "GFF_prefs"
        private const val MODE: Int = Context.MODE_PRIVATE
        private const val USER_GFF = "USER_GFF"
        private const val USER_ARTEMIS = "USER_ARTEMIS"
        private const val IS_IN_PANIC = "IS_IN_PANIC"
        private const val PANIC_DATE = "PANIC_DATE"
        private const val ARTEMIS_POP_UP = "ARTEMIS_POP_UP"
        private const val STICKY_OPTION = "STICKY_OPTION"

        /**
         * An absent key gives an empty string, which Gson parses to null, and the cast to non-null
         * User then throws. That case and malformed JSON both reach the catch and return null.
         */
        fun getUser(context: Context): User? {
            return try {
                val sp = context.getSharedPreferences(PREFS_NAME, MODE)
                val userString = sp.getString(USER_GFF, "")
                val gson = GsonBuilder().create()
                val type = object : TypeToken<User>() {}.type
                gson.fromJson(userString, type) as User
            } catch (e: Exception) {
                // The log tag is the class name in upper case.
                Log.e(SharedPreferencesManager::class.simpleName!!.toUpperCase(), e.message)
                return null
            }
        }

        /**
         * Overwrites any stored user with a fresh JSON copy of the given object.
         */
        fun setUser(context: Context, user: User) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            val user = Gson().toJson(user)
            spe.putString(USER_GFF, user)
            spe.apply()
        }

        fun removeUser(context: Context) {
            context.getSharedPreferences(PREFS_NAME, MODE).edit().remove(USER_GFF).apply()
        }


        /**
         * Same read path as getUser, so a missing or unparsable Artemis user also yields null
         * rather than an exception.
         */
        fun getUserArtemis(context: Context): UserArtemis? {
            return try {
                val sp = context.getSharedPreferences(PREFS_NAME, MODE)
                val userString = sp.getString(USER_ARTEMIS, "")
                val gson = GsonBuilder().create()
                val type = object : TypeToken<UserArtemis>() {}.type
                gson.fromJson(userString, type) as UserArtemis
            } catch (e: Exception) {
                Log.e(SharedPreferencesManager::class.simpleName!!.toUpperCase(), e.message)
                return null
            }
        }

        fun setUserArtemis(context: Context, user: UserArtemis) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            val user = Gson().toJson(user)
            spe.putString(USER_ARTEMIS, user)
            spe.apply()
        }

        fun removeUserArtemis(context: Context) {
            context.getSharedPreferences(PREFS_NAME, MODE).edit().remove(USER_ARTEMIS).apply()
        }


        /**
         * When the flag is true but no PANIC_DATE was saved, the expiry check is skipped and panic
         * stays on until setPanic(false) is called.
         */
        fun isInPanic(context: Context): Boolean {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val inPanic = sp.getBoolean(IS_IN_PANIC, false)

            if (inPanic) {
                val lastDateString = sp.getString(PANIC_DATE, "")
                if (!lastDateString.isNullOrEmpty()) {
                    // PANIC_DATE must have been saved by setPanicDate in this exact pattern for
                    // the parse to work.
                    val lastDate = DateUtils().convertFromStringToDate(lastDateString, "yyyy-MM-dd HH:mm:ss")

                    val lastDateTime = DateTime(lastDate)
                    // Formatting and reparsing the current time drops milliseconds, so both
                    // instants have the same precision as the stored string.
                    val dateToday = DateUtils().convertFromDateToString(Date(), "yyyy-MM-dd HH:mm:ss")
                    val dateTodayF = DateUtils().convertFromStringToDate(dateToday, "yyyy-MM-dd HH:mm:ss")
                    val todayDateTime = DateTime(dateTodayF)
                    // hoursBetween counts whole hours only. For a panic set at 10:00:00, a check
                    // at 10:59:59 gives 0 and panic stays on, while a check at 11:00:00 gives 1
                    // and the flag is cleared.
                    val hd = Hours.hoursBetween(lastDateTime, todayDateTime)
                    val timeSpanHours = hd.hours
                    Log.i("HOURS: ", timeSpanHours.toString())
                    // Panic mode expires one hour after it was set
                    if (timeSpanHours >= 1) {
                        // Only the flag is reset here. PANIC_DATE keeps its old value until
                        // setPanicDate overwrites it.
                        setPanic(false, context)
                        return false
                    }
                }
            }
            return inPanic
        }

        fun setPanic(isInPanic: Boolean, context: Context) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            spe.putBoolean(IS_IN_PANIC, isInPanic)
            spe.apply()
        }

        /**
         * Defaults to true, so the pop-up counts as due until setArtemisPopUp(false) is stored.
         */
        fun mustShowArtemisPopUp(context: Context): Boolean {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            return sp.getBoolean(ARTEMIS_POP_UP, true)
        }

        fun setArtemisPopUp(mustShow: Boolean, context: Context) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            spe.putBoolean(ARTEMIS_POP_UP, mustShow)
            spe.apply()
        }

        /**
         * The date string should match the pattern isInPanic parses, yyyy-MM-dd HH:mm:ss.
         */
        fun setPanicDate(date: String, context: Context) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            spe.putString(PANIC_DATE, date)
            spe.apply()
        }

        // Returns true only the first time it is asked for a given title
        fun mustShowServiceDialog(title: String, context: Context): Boolean {
            // The title itself is the preference key, so each distinct title gets its own flag in
            // the shared file.
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val mustShowDialog = sp.getBoolean(title, true)
            if (mustShowDialog) {
                val spe = sp.edit()
                spe.putBoolean(title, false)
                spe.apply()
            }
            return mustShowDialog
        }

        fun saveStickySituation(title: String, context: Context) {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            val spe = sp.edit()
            spe.putString(STICKY_OPTION, title)
            spe.apply()
        }

        /**
         * Returns an empty string when no sticky option has been saved yet.
         */
        fun getStickySituation(context: Context): String {
            val sp = context.getSharedPreferences(PREFS_NAME, MODE)
            return sp.getString(STICKY_OPTION, "")
        }
    }

}
