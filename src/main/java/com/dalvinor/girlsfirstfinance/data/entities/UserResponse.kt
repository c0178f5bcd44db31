/*
 * Fields of a user as Gson reads them from the backend's JSON keys. The class is open so that User
 * can extend it and copy these fields.
 */
package com.dalvinor.girlsfirstfinance.data.entities

import com.google.gson.annotations.SerializedName

/**
 * A user as the backend sends it; the app keeps it as a User.
 */
open class UserResponse {
    @SerializedName("id")
    var id: Int? = null

    /**
     * The type is non-null, but Gson sets fields by reflection, so an explicit JSON null can still
     * end up here.
     */
    @SerializedName("access_token")
    var accessToken: String = ""

    @SerializedName("first_name")
    var firstname: String? = null

    @SerializedName("last_name")
    var lastname: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("profile_picture")
    var profilePicture: String? = null

    /**
     * The JSON key is description, while the property is named bio.
     */
    @SerializedName("description")
    var bio: String? = null

    @SerializedName("gender")
    var gender: String? = null

    @SerializedName("birthdate")
    var birthdate: String? = null

    @SerializedName("user_role")
    var userRole: String? = null

    @SerializedName("device_token")
    var deviceToken: String? = null

    /**
     * Education and employment use the InfoCV alias and other experiences use Info; all three hold
     * the same class.
     */
    @SerializedName("education")
    var education: List<InfoCV>? = null

    @SerializedName("employment_history")
    var employmentHistory: List<InfoCV>? = null

    @SerializedName("other_experiences")
    var otherExperiences: List<Info>? = null

    @SerializedName("languages")
    var languages: List<Language>? = null
}
