/*
 * Turns a failed request into text for the user. For an HttpException it parses the error body
 * into an ApiError and returns its detail, and it falls back to the something_was_wrong string for
 * a blank detail, an IOException while reading, or any non-HTTP throwable.
 */
package com.dalvinor.girlsfirstfinance.data.remote

import android.content.Context

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.dalvinor.girlsfirstfinance.R

import java.io.IOException

import retrofit2.HttpException

class ApiError {

  var detail: String? = null
  var code: String? = null

  fun getError(error: Throwable, context: Context): String {
    if (error is HttpException) {
      val errorBody = error.response()?.errorBody()
      val gson = Gson()
      val adapter = gson.getAdapter(ApiError::class.java)
      try {
        // string() drains the OkHttp error body, which can be read only once, so a second read of
        // the same exception finds it already consumed.
        val errorResponse = adapter.fromJson(errorBody?.string())
        if (errorResponse != null) {
          if (errorResponse.detail == null || errorResponse.detail.isNullOrEmpty()) {
            return context.getString(R.string.something_was_wrong)
          } else {
            return errorResponse.detail.orEmpty()
          }
        } else {
          return context.getString(R.string.something_was_wrong)
        }
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
    return context.getString(R.string.something_was_wrong)
  }
}
