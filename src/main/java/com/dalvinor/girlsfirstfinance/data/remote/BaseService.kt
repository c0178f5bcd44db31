package com.dalvinor.girlsfirstfinance.data.remote

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class BaseService {

  companion object {
    /**
     * The system property gff.api.url points the app at another server, such as the backend
     * stand-in on this machine.
     */
    val sAPI_URL: String = System.getProperty("gff.api.url", "https://backend.example/api/v1/")

    private lateinit var sRestAdapter: Retrofit

    /**
     * Builds a new OkHttpClient and Retrofit on every call and overwrites sRestAdapter, so
     * getsRestAdapter returns the most recent one.
     */
    fun <S> createService(serviceClass: Class<S>): S {
      val logging = HttpLoggingInterceptor()
      // Request URLs and bodies carry access tokens and passwords, so nothing is logged
      logging.level = HttpLoggingInterceptor.Level.NONE
      val httpClient = OkHttpClient.Builder()
              .addInterceptor(logging)

        // With 50-second connect and read timeouts, a slower server fails the Single with an
        // IOException.
        httpClient.connectTimeout(50, TimeUnit.SECONDS)
        httpClient.readTimeout(50, TimeUnit.SECONDS)
      sRestAdapter = Retrofit.Builder()
              .baseUrl(sAPI_URL).client(httpClient.build())
              .addConverterFactory(GsonConverterFactory.create())
              .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()

      return sRestAdapter.create(serviceClass)
    }

    /**
     * Throws UninitializedPropertyAccessException if it is called before any createService.
     */
    fun getsRestAdapter(): Retrofit = sRestAdapter
  }
}
