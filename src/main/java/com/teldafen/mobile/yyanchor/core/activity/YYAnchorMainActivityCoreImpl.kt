/*
 * Supplies, through the ToMainActivityCore registration, an explicit Intent that opens the main
 * activity inside the caller's own package.
 */
package com.teldafen.mobile.yyanchor.core.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.yy.android.sniper.annotation.sneak.DartsRegister

@DartsRegister(dependent = ToMainActivityCore::class, lazyLoad = false)
class YYAnchorMainActivityCoreImpl : ToMainActivityCore {

    override fun toMainActivityIntent(context: Context): Intent {
        // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of that activity and
        // drops the activities above it, rather than stacking a new copy.
        return Intent()
                .setComponent(ComponentName(context.packageName, "com.yy.mobile.demo.MainActivity"))
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

}
