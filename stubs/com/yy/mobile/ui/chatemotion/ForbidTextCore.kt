// Stands in for the host's text-ban callbacks, which the plug-in implements and the host calls.
package com.yy.mobile.ui.chatemotion

import android.content.Context

interface ForbidTextCore {
    fun onDisableText(context: Context, topSid: Long, subSid: Long, uid: Long, disableText: Boolean)

    fun onDisableTextBroadcast(context: Context, topSid: Long, subSid: Long, uid: Long, type: Int, admin: Long, disableText: Boolean)

    fun onDisableAllText(context: Context, topSid: Long, subSid: Long, uid: Long, disableAllText: Boolean)
}
