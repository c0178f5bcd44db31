/*
 * Request codes used to tell picture-choice and storage results apart.
 */
package com.example.library.utils

/**
 *  Request code
 * */
const val REQUEST_CODE_CHOOSE_PICTURE = 101

const val REQUEST_CODE_EXTERNAL_STORAGE = 202
