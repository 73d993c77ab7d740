// Stands in for the host's event bus: RxJava subjects; whatever the host posts reaches each registered
// type. The flag of register(Class, Boolean) is a host delivery option that changes nothing here.
package com.yy.mobile

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class RxBus {
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun <T> register(type: Class<T>): Observable<T> = subject.ofType(type)

    fun <T> register(type: Class<T>, @Suppress("UNUSED_PARAMETER") option: Boolean): Observable<T> = register(type)

    fun post(event: Any) = subject.onNext(event)

    companion object {
        private var default = RxBus()

        @JvmStatic
        fun getDefault() = default

        /** Host side: a new default bus, so binders of an earlier start hear nothing more. */
        @JvmStatic
        fun reset() {
            default = RxBus()
        }
    }
}
