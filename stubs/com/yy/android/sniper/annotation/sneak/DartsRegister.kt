// Stands in for the host's registration annotation: CoreFactory.registerCoreClass reads it.
package com.yy.android.sniper.annotation.sneak

import kotlin.reflect.KClass

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class DartsRegister(val dependent: KClass<*>, val lazyLoad: Boolean = true)
