/*
 * Fills in a PluginEntryPoint when ARouter injects it: inject assigns it a new
 * `ARouter$$PluginInitalizer$$anchor` as its initalizer, then fetches the SerializationService
 * from ARouter.
 */
package com.teldafen.mobile.yyanchor

import com.yy.mobile.android.arouter.facade.service.SerializationService
import com.yy.mobile.android.arouter.facade.template.ISyringe
import com.yy.mobile.android.arouter.launcher.ARouter
import com.yy.mobile.android.arouter.routes.`ARouter$$PluginInitalizer$$anchor`

open class `PluginEntryPoint$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        // Throws ClassCastException if ARouter passes any target other than a PluginEntryPoint.
        val substitute = target as PluginEntryPoint
        substitute.initalizer = `ARouter$$PluginInitalizer$$anchor`()
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    }
}
