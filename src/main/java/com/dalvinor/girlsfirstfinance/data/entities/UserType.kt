/*
 * The sign-up roles. Callers use each constant's name, so renaming a constant changes what is
 * sent.
 */
package com.dalvinor.girlsfirstfinance.data.entities

/**
 * The roles a user signs up with; lower-cased, a name is the user_role the backend knows.
 */
enum class UserType {
    Employed,
    Employer
}
