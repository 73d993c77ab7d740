// Stands in for the host router's templates: interceptors, and the $$Autowired injectors.
package com.yy.mobile.android.arouter.facade.template

import android.content.Context
import com.yy.mobile.android.arouter.facade.Postcard
import com.yy.mobile.android.arouter.facade.callback.InterceptorCallback

interface IInterceptor {
    fun process(postcard: Postcard?, callback: InterceptorCallback)

    fun init(context: Context?)
}

interface ISyringe {
    fun inject(target: Any)
}
