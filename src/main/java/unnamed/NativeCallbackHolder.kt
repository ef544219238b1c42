/*
 * Keeps JNA callbacks strongly referenced in one shared list so they cannot be garbage-collected
 * while native code may still call them.
 */
package unnamed

import com.sun.jna.Callback

object NativeCallbackHolder {
    private val nativeCallbacks: MutableList<Callback> = mutableListOf()

    fun <T : Callback> hold(callback: T): T {
        nativeCallbacks.add(callback)
        return callback
    }

    fun drop(callback: Callback): Boolean {
        return nativeCallbacks.remove(callback)
    }

}
