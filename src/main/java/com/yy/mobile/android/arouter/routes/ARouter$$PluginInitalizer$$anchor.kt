/*
 * PluginEntryPoint.start calls init, which adds one AnchorLiveRouterInterceptor to ARouter.
 */
package com.yy.mobile.android.arouter.routes

import com.teldafen.mobile.yyanchor.core.anchorlive.AnchorLiveRouterInterceptor
import com.yy.mobile.android.arouter.facade.annotation.Interceptor
import com.yy.mobile.android.arouter.launcher.ARouter

/**
 * The anchor plug-in's route initializer: registers its interceptors with ARouter at the priority of
 * their @Interceptor.
 */
open class `ARouter$$PluginInitalizer$$anchor` {

    fun init() {
        // The !! makes init throw if AnchorLiveRouterInterceptor has no @Interceptor annotation.
        val priority = AnchorLiveRouterInterceptor::class.java.getAnnotation(Interceptor::class.java)!!.priority
        ARouter.getInstance().addInterceptor(priority, AnchorLiveRouterInterceptor())
    }
}
