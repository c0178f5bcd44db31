/*
 * Holds fixed request strings: the device type, role values, and date patterns that are day-first
 * for info but month-first for birthdates.
 */
package com.dalvinor.girlsfirstfinance.data.remote

class ConstantsAPI {
  companion object {
    const val DEVICE_TYPE = "android"
    const val USER_ROLE_EMPLOYER = "employer"
    const val USER_ROLE_EMPLOYEE = "employed"

    const val DATE_TO_SEND_RECEIVE_INFO = "dd/MM/yyyy"
    const val DATE_TO_SEND_RECEIVE_BIRTHDATE = "MM/dd/yyyy"
  }
}
