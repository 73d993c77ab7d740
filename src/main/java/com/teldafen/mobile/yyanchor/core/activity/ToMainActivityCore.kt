/*
 * YYAnchorMainActivityCoreImpl implements it; PluginEntryPointTest expects the intent to carry
 * single-top and clear-top.
 */
package com.teldafen.mobile.yyanchor.core.activity

import android.content.Context
import android.content.Intent

/**
 * Gives the intent that brings the host back to its main screen.
 */
interface ToMainActivityCore {
    fun toMainActivityIntent(context: Context): Intent
}
