// Stands in for the host's activity check: an activity is valid while it is neither finishing nor destroyed.
package com.yy.mobile.sdkwrapper.flowmanagement.base.util

import android.app.Activity

object ActivityCheckUtils {
    @JvmStatic
    fun checkActivityValid(activity: Activity?) = activity != null && !activity.isFinishing && !activity.isDestroyed
}
