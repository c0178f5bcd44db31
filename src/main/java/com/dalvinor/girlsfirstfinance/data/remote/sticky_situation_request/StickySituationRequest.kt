/*
 * Holds the Gson-mapped bodies for a sticky-situation feature. One sends an access token, a type
 * string and destination strings, one reads back a type and destinations as User objects, and one
 * sends an access token with a latitude and longitude. The companion keeps three type strings.
 */
package com.dalvinor.girlsfirstfinance.data.remote.sticky_situation_request

import com.google.gson.annotations.SerializedName
import com.dalvinor.girlsfirstfinance.data.entities.User

class StickySituationRequest {

    class StickySituationConfig {
        @SerializedName("access_token")
        var accessToken: String
        @SerializedName("type")
        var type: String
        @SerializedName("destinations")
        var destinations: List<String>

        /**
         * Gson can build objects without calling this constructor, so this constructor serves
         * outgoing bodies.
         */
        constructor(accessToken: String, type: String, destinations: List<String>) {
            this.accessToken = accessToken
            this.type = type
            this.destinations = destinations
        }
    }

    /**
     * Fields are nullable with null defaults, so a missing key leaves its field null.
     */
    class StickySituationResponse {
        @SerializedName("type")
        var type: String? = null
        @SerializedName("destinations")
        var destinations: List<User>? = null
    }

    class CreateStickySituation {
        @SerializedName("access_token")
        var accessToken: String
        @SerializedName("latitude")
        var latitude: Double = 0.0
        @SerializedName("longitude")
        var longitude: Double = 0.0

        constructor(accessToken: String, latitude: Double, longitude: Double) {
            this.accessToken = accessToken
            this.latitude = latitude
            this.longitude = longitude
        }
    }

    companion object {
        const val TYPE_SEND_LOCATION = "send_location"
        const val TYPE_SEND_MESSAGE = "send_message"
        const val TYPE_CALL = "call"
    }
}
