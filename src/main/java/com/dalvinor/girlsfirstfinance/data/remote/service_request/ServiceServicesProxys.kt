/*
 * Exposes service-catalogue calls as Singles that do the network work on a new thread and emit on
 * the Android main thread. Categories are listed by page and optional keyword; services
 * additionally filter by category id.
 */
package com.dalvinor.girlsfirstfinance.data.remote.service_request

import com.dalvinor.girlsfirstfinance.data.entities.Service
import com.dalvinor.girlsfirstfinance.data.entities.ServiceCategory
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ServiceServicesProxys {
    companion object {

        fun getServiceCategories(request: ServicesRequest.GetServiceCategories): Single<List<ServiceCategory>> {
            return APIClient.getClient().getServiceCategories(request.page, request.keyword)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        fun getServices(request: ServicesRequest.GetServices): Single<List<Service>> {
            // page and categoryId are both Int, so swapping them would still compile; the order
            // must match the client method's parameters.
            return APIClient.getClient().getServices(request.page, request.categoryId, request.keyword)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

    }

}
