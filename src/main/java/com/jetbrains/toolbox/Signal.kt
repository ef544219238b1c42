/*
 * Implements a minimal event source: handlers register through invoke, fire runs them one after
 * another, and closing the returned Subscription unregisters the handler.
 */
package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList

/** A handler registration; [close] removes the handler. */
fun interface Subscription<T> : AutoCloseable {
    override fun close()
}

/** An event source: `signal { value -> … }` subscribes, [fire] calls every live handler in order. */
class Signal<T> {
    /**
     * The list is copy-on-write, so fire iterates a snapshot; a handler that throws stops the
     * handlers after it.
     */
    private val handlers = CopyOnWriteArrayList<suspend (T) -> Unit>()

    operator fun invoke(handler: suspend (T) -> Unit): Subscription<T> {
        handlers.add(handler)
        return Subscription { handlers.remove(handler) }
    }

    suspend fun fire(value: T) {
        for (handler in handlers) {
            handler(value)
        }
    }
}
