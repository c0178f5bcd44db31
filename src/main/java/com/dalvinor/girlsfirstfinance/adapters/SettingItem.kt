/*
 * Holds a setting's label and its on/off state, which SettingsAdapter changes in place.
 */
package com.dalvinor.girlsfirstfinance.adapters

class SettingItem(var name: String, var status: Boolean){
}
