/*
 * Turns a UserResponse from the backend into a User that can be parcelled as JSON through
 * JsonParcelable.
 */
package com.dalvinor.girlsfirstfinance.data.entities

/**
 * The signed-in user, or another user of the app (friends, chat partners).
 */
class User() : UserResponse(), JsonParcelable {

    /**
     * Copies each field of UserResponse by hand. A field added there keeps its default here until
     * a line copies it. The lists are assigned, not copied, so the User and the response share
     * them.
     */
    constructor(response: UserResponse) : this() {
        id = response.id
        accessToken = response.accessToken
        firstname = response.firstname
        lastname = response.lastname
        email = response.email
        profilePicture = response.profilePicture
        bio = response.bio
        gender = response.gender
        birthdate = response.birthdate
        userRole = response.userRole
        deviceToken = response.deviceToken
        education = response.education
        employmentHistory = response.employmentHistory
        otherExperiences = response.otherExperiences
        languages = response.languages
    }

    companion object {
        @JvmField
        val CREATOR = JsonParcelable.Creator(User::class.java)
    }
}
