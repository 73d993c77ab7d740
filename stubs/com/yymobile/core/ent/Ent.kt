// Stands in for the host's server link: broadcasts are what the host side broadcasts; sendAsSingle keeps
// each request (with its retry policy) when subscribed and is answered later, on the main thread, by what
// the host side set up for that request's type (no answer set: the server stays silent).
package com.yymobile.core.ent

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.processors.PublishProcessor
import java.util.Collections

data class DefaultEntRetryPolicy(val timeoutMs: Int, val maxRetries: Int, val backoffMultiplier: Float)

class IEntCore {
    private val broadcasts = PublishProcessor.create<Any>().toSerialized()
    private val answers = HashMap<Class<*>, (Any) -> Any>()
    val sent: MutableList<Pair<Any, DefaultEntRetryPolicy?>> = Collections.synchronizedList(ArrayList())

    fun <T> registerBroadcast(type: Class<T>): Flowable<T> = broadcasts.ofType(type)

    fun <T : Any> sendAsSingle(rspType: Class<T>, req: Any, policy: DefaultEntRetryPolicy? = null): Single<T> = Single.create { emitter ->
        sent.add(req to policy)
        val answer = answers[req.javaClass] ?: return@create
        AndroidSchedulers.mainThread().scheduleDirect { emitter.onSuccess(rspType.cast(answer(req))) }
    }

    /** Host side: the server broadcasts a message. */
    fun broadcast(message: Any) = broadcasts.onNext(message)

    /** Host side: how the server answers requests of this type. */
    @Suppress("UNCHECKED_CAST")
    fun <Q> answer(reqType: Class<Q>, reply: (Q) -> Any) {
        answers[reqType] = reply as (Any) -> Any
    }
}
