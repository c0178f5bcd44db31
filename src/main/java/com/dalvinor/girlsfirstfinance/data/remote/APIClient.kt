/*
 * Builds the Retrofit proxy for APIClientInterface once through createService and returns that
 * same instance on every later call.
 */
package com.dalvinor.girlsfirstfinance.data.remote

class APIClient : BaseService() {

  companion object {

    private var sApiClientInterface: APIClientInterface? = null

    fun getClient(): APIClientInterface {
      if (sApiClientInterface == null) {
        sApiClientInterface = createService(APIClientInterface::class.java)
      }
      return sApiClientInterface!!
    }
  }

}
