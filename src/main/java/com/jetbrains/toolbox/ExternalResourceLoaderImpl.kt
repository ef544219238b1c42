/*
 * Serves data: URLs by decoding them locally and other URLs over HTTP, keeping results in a map
 * only between startSession and endSession.
 */
package com.jetbrains.toolbox

import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/** Loads resources over HTTP through [httpClient], cached while a session is open; `data:` URLs are decoded here. */
class ExternalResourceLoaderImpl(private val httpClient: AppHttpClient) : ExternalResourceLoader {
    @Volatile
    private var cache: MutableMap<String, ByteArray>? = null

    override fun startSession() {
        cache = ConcurrentHashMap()
    }

    override fun endSession() {
        cache = null
    }

    override suspend fun load(url: String): ByteArray {
        if (url.startsWith("data:")) {
            val data = url.substringAfter(',')
            return if (url.substringBefore(',').endsWith(";base64")) Base64.getDecoder().decode(data) else data.toByteArray()
        }
        // Read once into a local so that an endSession during the fetch can't break the put; with
        // no session open, nothing is cached.
        val session = cache
        return session?.get(url) ?: httpClient.get(url).also { session?.put(url, it) }
    }
}
