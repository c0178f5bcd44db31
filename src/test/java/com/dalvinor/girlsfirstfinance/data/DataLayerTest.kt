/*
 * Checks two parts of the data layer without any network. The first is how BaseViewModel turns a
 * request error into the text it puts on showMessageLiveData. The second is how
 * SharedPreferencesManager decides panic mode from the stored panic date. Each error goes through
 * a fresh view model, and each panic check rewrites both preferences first.
 */
package com.dalvinor.girlsfirstfinance.data

import android.os.Looper
import com.dalvinor.girlsfirstfinance.R
import com.dalvinor.girlsfirstfinance.base.BaseViewModel
import com.dalvinor.girlsfirstfinance.utils.DateUtils
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun messageFor(error: Throwable): String? {
        val viewModel = BaseViewModel()
        viewModel.init(context)
        viewModel.onErrorApi(error)
        // Running the main looper lets a message delivered through it be read back from value.
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel.showMessageLiveData.value
    }

    /**
     * This is a 400 response with the given JSON body, wrapped the way Retrofit reports a failed
     * call.
     */
    private fun httpError(body: String) = HttpException(
        Response.error<Any>(400, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun apiErrorShowsTheServersDetailOrTheGenericText() {
        val generic = context.getString(R.string.something_was_wrong)
        assertEquals("Wrong password", messageFor(httpError("""{"detail": "Wrong password"}""")))
        // Both a JSON body without "detail" and a non-HTTP error such as IOException fall back to
        // something_was_wrong.
        assertEquals(generic, messageFor(httpError("""{"code": "x"}""")))
        assertEquals(generic, messageFor(IOException("timeout")))
    }

    private fun panicSince(millisAgo: Long): Boolean {
        SharedPreferencesManager.setPanic(true, context)
        SharedPreferencesManager.setPanicDate(
            DateUtils().convertFromDateToString(Date(System.currentTimeMillis() - millisAgo), "yyyy-MM-dd HH:mm:ss"), context)
        return SharedPreferencesManager.isInPanic(context)
    }

    @Test
    fun panicModeEndsAnHourAfterItWasSet() {
        // Five minutes ago is inside the hour; 61 minutes ago is past it.
        assertTrue(panicSince(5 * 60 * 1000L))
        assertFalse(panicSince(61 * 60 * 1000L))
        // A second query after expiry still answers false, so the ended state persists.
        assertFalse(SharedPreferencesManager.isInPanic(context))
    }
}
