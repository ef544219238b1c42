/*
 * Declares resource loading tied to a session: open a session, load URLs, then end it.
 */
package com.jetbrains.toolbox

/** Loads images and other resources that HTML views refer to; loads are cached within a session. */
interface ExternalResourceLoader {
    fun startSession()

    fun endSession()

    suspend fun load(url: String): ByteArray
}
