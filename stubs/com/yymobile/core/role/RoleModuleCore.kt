// Stands in for the host's channel role callbacks, which the plug-in implements and the host calls.
package com.yymobile.core.role

import android.content.Context
import com.yymobile.core.channel.AdminInfo

interface RoleModuleCore {
    fun onCommonAuthUnicast(context: Context)

    fun onChannelRolesChangeFeedback(context: Context, name: String)

    fun onChannelRolesChange(context: Context, uid: Long, role: AdminInfo, isUp: Boolean)
}
