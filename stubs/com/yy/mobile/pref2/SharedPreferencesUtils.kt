// Stands in for the host's preferences helper: Android's SharedPreferences.
package com.yy.mobile.pref2

import android.content.Context

object SharedPreferencesUtils {
    @JvmStatic
    fun getSharedPreferences(context: Context, name: String, mode: Int) = context.getSharedPreferences(name, mode)
}
