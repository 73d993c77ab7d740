// Stands in for the host's event-binding types. EventProxy's consumers hand each event to the binder's
// own projectEventConsume / pluginEventConsume (which this base does not declare); unBindEvent disposes
// every subscription and clears invoke. EventApi keeps the buses other plug-ins set.
package com.yy.android.sniper.api.event

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.atomic.AtomicBoolean

interface EventCompat {
    fun onEventBind()

    fun onEventUnBind()
}

interface EventBinder<T> {
    fun bindEvent(target: T)

    fun unBindEvent()
}

abstract class EventProxy<T> : EventBinder<T> {
    val invoke = AtomicBoolean(false)
    var target: T? = null
    val mSniperDisposableList = mutableListOf<Disposable>()
    val mProjectConsumer = Consumer<Any> { consume("projectEventConsume", it) }
    val mPluginConsumer = Consumer<Any> { consume("pluginEventConsume", it) }

    private fun consume(method: String, event: Any) {
        javaClass.getMethod(method, Any::class.java).invoke(this, event)
    }

    override fun unBindEvent() {
        mSniperDisposableList.forEach { it.dispose() }
        mSniperDisposableList.clear()
        invoke.set(false)
    }
}

object EventApi {
    private val pluginBuses = HashMap<String, Any>()

    @JvmStatic
    fun getPluginBus(name: String): Any? = pluginBuses[name]

    /** Host side: the bus another plug-in sets under its name. */
    @JvmStatic
    fun setPluginBus(name: String, bus: Any) {
        pluginBuses[name] = bus
    }
}
