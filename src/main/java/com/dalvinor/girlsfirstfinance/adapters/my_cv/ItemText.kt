/*
 * Pairs a HeaderSection with an optional, mutable text value.
 */
package com.dalvinor.girlsfirstfinance.adapters.my_cv

class ItemText(var headerSection: HeaderSection,
               var text : String?) {
}
