/*
 * Holds edit-profile screen state: a loading flag, the returned user, the change type and any
 * error text.
 */
package com.dalvinor.girlsfirstfinance.ui.profile.edit_my_profile

import com.dalvinor.girlsfirstfinance.data.entities.User

data class EditProfileState(
    var loading: Boolean = false,
    var response: User? = null,
    var type: TypeChange = TypeChange.FirstName,
    var error: String? = null
)
