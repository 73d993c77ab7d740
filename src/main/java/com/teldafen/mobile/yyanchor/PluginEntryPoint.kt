/*
 * Loads the plug-in into the host. ARouter fills the initalizer field, whose init adds the route
 * interceptors, and then seven core classes are registered with CoreFactory. PluginEntryPointTest
 * checks that each one is what getCore returns for its interface.
 */
package com.teldafen.mobile.yyanchor

import com.teldafen.mobile.yyanchor.core.activity.YYAnchorMainActivityCoreImpl
import com.teldafen.mobile.yyanchor.core.chat.AnchorForbidTextCoreImpl
import com.teldafen.mobile.yyanchor.core.lianmai.YYAnchorLianmaiCoreImpl
import com.teldafen.mobile.yyanchor.core.loginchecker.YYAnchorMultiLoginChecker
import com.teldafen.mobile.yyanchor.core.pk.YYAnchorPkCoreImpl
import com.teldafen.mobile.yyanchor.core.roles.AnchorRoleModuleCoreImpl
import com.teldafen.mobile.yyanchor.revenue.argift.AnchorArGiftCoreImpl
import com.yy.mobile.android.arouter.launcher.ARouter
import com.yy.mobile.android.arouter.routes.`ARouter$$PluginInitalizer$$anchor`
import com.yymobile.core.CoreFactory

/**
 * The class the host calls to load the plug-in.
 */
class PluginEntryPoint {

    /**
     * Stays null unless inject sets it; in that case init is skipped and no route interceptor is
     * added.
     */
    var initalizer: `ARouter$$PluginInitalizer$$anchor`? = null

    /**
     * Injects the initializer, runs it, then registers each @DartsRegister class under its dependent.
     */
    fun start() {
        ARouter.getInstance().inject(this)
        initalizer?.init()
        listOf(
            YYAnchorMainActivityCoreImpl::class.java,
            AnchorForbidTextCoreImpl::class.java,
            YYAnchorLianmaiCoreImpl::class.java,
            YYAnchorMultiLoginChecker::class.java,
            YYAnchorPkCoreImpl::class.java,
            AnchorRoleModuleCoreImpl::class.java,
            AnchorArGiftCoreImpl::class.java
        ).forEach { CoreFactory.registerCoreClass(it) }
    }
}
