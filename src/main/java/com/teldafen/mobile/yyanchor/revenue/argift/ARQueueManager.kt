/*
 * Contract for accepting ArEntity items into a queue and tearing it down.
 */
package com.teldafen.mobile.yyanchor.revenue.argift

interface ARQueueManager {
    fun add(entity: ArEntity)

    fun destroy()
}
