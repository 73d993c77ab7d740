// Stands in for the host's event annotation; the generated-style $$EventBinder files do the binding.
package com.yy.android.sniper.annotation.inject

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class BusEvent(val mainThread: Boolean = false, val busType: Int = 0, val busName: String = "")
