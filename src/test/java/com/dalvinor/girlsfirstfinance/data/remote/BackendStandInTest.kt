package com.dalvinor.girlsfirstfinance.data.remote

import com.dalvinor.girlsfirstfinance.await
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthRequest
import com.dalvinor.girlsfirstfinance.data.remote.auth_request.AuthServicesProxys
import com.dalvinor.girlsfirstfinance.freshBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackendStandInTest {

    @Before
    fun setUp() = freshBackend()

    @Test
    fun aUserRegistersThenLogsInWithTheSamePassword() {
        val registered = AuthServicesProxys.register(AuthRequest.RegisterRequest().apply {
            email = "ana@example.com"
            password = "Secret123"
            userRole = "employed"
        }).await().getOrThrow()
        assertTrue(registered.accessToken.isNotEmpty())

        val loggedIn = AuthServicesProxys.login(AuthRequest.LoginRequest("ana@example.com", "Secret123")).await().getOrThrow()
        assertEquals(registered.id, loggedIn.id)
        assertTrue(loggedIn.accessToken.isNotEmpty())

        val refused = AuthServicesProxys.login(AuthRequest.LoginRequest("ana@example.com", "wrong")).await().exceptionOrNull()!!
        assertEquals("Wrong e-mail or password.", ApiError().getError(refused, RuntimeEnvironment.getApplication()))
    }
}
