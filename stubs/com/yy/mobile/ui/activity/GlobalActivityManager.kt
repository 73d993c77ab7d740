// Stands in for the host's activity tracker: the host sets the activity in front.
package com.yy.mobile.ui.activity

import android.app.Activity

object GlobalActivityManager {
    var currentActivity: Activity? = null
}
