// Stands in for the host's router: inject creates <target class>$$ARouter$$Autowired by name and calls
// its inject; navigation(Postcard, callback) runs the registered interceptors in priority order
// (smaller first, each initialised once) and tells the caller whether the route went on or why not.
package com.yy.mobile.android.arouter.launcher

import com.yy.mobile.android.arouter.facade.Postcard
import com.yy.mobile.android.arouter.facade.callback.InterceptorCallback
import com.yy.mobile.android.arouter.facade.template.IInterceptor
import com.yy.mobile.android.arouter.facade.template.ISyringe
import com.yy.mobile.config.BasicConfig
import java.util.TreeMap

class ARouter private constructor() {
    private val interceptors = TreeMap<Int, IInterceptor>()

    /** No providers are registered with this stand-in. */
    fun <T> navigation(@Suppress("UNUSED_PARAMETER") service: Class<out T>): T? = null

    fun inject(target: Any) {
        val syringe = Class.forName(target.javaClass.name + "\$\$ARouter\$\$Autowired").getDeclaredConstructor().newInstance()
        (syringe as ISyringe).inject(target)
    }

    /** One interceptor a priority, as the host keeps them; it is initialised when it is added. */
    fun addInterceptor(priority: Int, interceptor: IInterceptor) {
        interceptor.init(BasicConfig.getInstance().appContext)
        interceptors[priority] = interceptor
    }

    /** Host side: the route goes through each interceptor; the callback hears the outcome. */
    fun navigation(postcard: Postcard?, callback: InterceptorCallback) {
        proceed(interceptors.values.toList(), 0, postcard, callback)
    }

    private fun proceed(chain: List<IInterceptor>, index: Int, postcard: Postcard?, callback: InterceptorCallback) {
        if (index == chain.size) {
            callback.onContinue(postcard)
            return
        }
        chain[index].process(postcard, object : InterceptorCallback {
            override fun onContinue(postcard: Postcard?) = proceed(chain, index + 1, postcard, callback)

            override fun onInterrupt(exception: Throwable?) = callback.onInterrupt(exception)
        })
    }

    companion object {
        private val instance = ARouter()

        @JvmStatic
        fun getInstance() = instance
    }
}
