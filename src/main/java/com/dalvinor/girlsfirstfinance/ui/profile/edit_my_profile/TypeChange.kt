/*
 * Names the profile field a single edit changes, used to pick which request field gets the value.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

enum class TypeChange {
    ProfilePicture,
    FirstName,
    LastName,
    Password,
    Birthdate,
    Country,
    ActualLocation,
    Gender,
    Tags,
    FriendPhone
}
