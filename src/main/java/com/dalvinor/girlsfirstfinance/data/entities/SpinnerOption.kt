package com.dalvinor.girlsfirstfinance.data.entities

/**
 * Received or sent by the backend; the app reads none of its members.
 */
class SpinnerOption
