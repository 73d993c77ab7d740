// Stands in for the host router's interceptor callback.
package com.yy.mobile.android.arouter.facade.callback

import com.yy.mobile.android.arouter.facade.Postcard

interface InterceptorCallback {
    fun onContinue(postcard: Postcard?)

    fun onInterrupt(exception: Throwable?)
}
