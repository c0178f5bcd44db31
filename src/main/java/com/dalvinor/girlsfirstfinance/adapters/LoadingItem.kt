/*
 * Declares LoadingItem as an empty class with no fields or methods.
 */
package com.dalvinor.girlsfirstfinance.adapters

class LoadingItem
