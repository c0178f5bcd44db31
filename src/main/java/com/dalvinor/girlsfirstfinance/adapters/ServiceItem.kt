/*
 * Mutable row data holding a name, a resource id, a description and an optional untyped payload.
 */
package com.dalvinor.girlsfirstfinance.adapters

class ServiceItem(var name: String, var resId: Int, var description: String, var service: Any? = null)
