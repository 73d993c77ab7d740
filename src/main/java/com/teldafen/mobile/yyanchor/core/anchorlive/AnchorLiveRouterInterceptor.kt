/*
 * Routing interceptor that blocks navigation into a live-room template route while the logged-in
 * user is broadcasting, and lets every other route through. process first resolves a route string,
 * then checks it with gotoLiveRoomWhileStartLiving. On every path it calls the callback exactly
 * once, either to interrupt or to continue.
 */
package com.teldafen.mobile.yyanchor.core.anchorlive

import android.content.Context

import com.yy.mobile.android.arouter.facade.Postcard
import com.yy.mobile.android.arouter.facade.annotation.Interceptor
import com.yy.mobile.android.arouter.facade.callback.InterceptorCallback
import com.yy.mobile.android.arouter.facade.template.IInterceptor
import com.yymobile.core.ICoreManagerBase
import com.yymobile.core.mobilelive.IMobileLiveCore

@Interceptor(priority = 9, name = "开播路由转发")
class AnchorLiveRouterInterceptor : IInterceptor {

    override fun process(postcard: Postcard?, callback: InterceptorCallback) {
        // The route string comes from the postcard's uri first, then from a string extra under a
        // fixed key, then from its path. A null postcard leaves all three null.
        var uri = postcard?.uri?.toString()
        if (uri == null) {
            uri = postcard?.extras?.getString("NTeRQWvye18AkPd6G")
        }
        if (uri == null) {
            uri = postcard?.getPath()
        }
        if (uri == null) {
            // With no route string there is nothing to match, so navigation is interrupted rather
            // than passed on.
            callback.onInterrupt(NullPointerException("The route uri is null!"))
            return
        }
        if (gotoLiveRoomWhileStartLiving(uri)) {
            callback.onInterrupt(RuntimeException("开播期间不能进入其他直播间"))
            return
        }
        callback.onContinue(postcard)
    }
    override fun init(context: Context?) {
    }


    /**
     * This is a substring match, so any uri containing "/Live/Template", with or without query
     * parameters, is blocked. It is blocked only while the live core reports the logged-in user as
     * live.
     */
    private fun gotoLiveRoomWhileStartLiving(uri: String): Boolean {
        if (uri.contains("/Live/Template")) {
            if (ICoreManagerBase.getCore(IMobileLiveCore::class.java).isLoginUserMobileLive) {
                return true
            }
        }
        return false
    }
}
