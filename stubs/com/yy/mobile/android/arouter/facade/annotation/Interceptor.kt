// Stands in for the host router's interceptor annotation.
package com.yy.mobile.android.arouter.facade.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Interceptor(val priority: Int, val name: String = "")
