/*
 * Wraps the API client's meetup calls, returning Singles that run on a new thread and emit on the
 * Android main thread, so callers can update views directly.
 */
package com.dalvinor.girlsfirstfinance.data.remote.meetup_request

import com.dalvinor.girlsfirstfinance.data.entities.MeetUp
import com.dalvinor.girlsfirstfinance.data.remote.APIClient
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MeetUpServicesProxys {
    companion object {
        fun getMeetUps(request: MeetUpRequest.Get): Single<List<MeetUp>> {
            // Unpacks the request into separate arguments; keyword may be null.
            return APIClient.getClient().getMeetUps(request.accessToken, request.page, request.keyword)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        fun attendMeetUp(request: MeetUpRequest.AttendUnattend): Single<JSONObject> {
            // Attend and unattend pass the whole request object to the client rather than its
            // fields.
            return APIClient.getClient().attendMeetUp(request)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

        fun unattendMeetUp(request: MeetUpRequest.AttendUnattend): Single<JSONObject> {
            return APIClient.getClient().unattendMeetUp(request)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
        }

    }

}
