package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI

/** The app's HTTP client: every request goes through the proxy the settings name at the time of the request. */
class AppHttpClient(private val settingsManager: SettingsManager) {

    init {
        // The JVM asks the default authenticator for HTTP proxy and SOCKS credentials alike.
        Authenticator.setDefault(object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication? {
                val auth = settingsManager.settings.proxy.auth
                val forProxy = requestorType == RequestorType.PROXY || requestingProtocol == "SOCKS5"
                return if (forProxy && auth.username.isNotEmpty()) PasswordAuthentication(auth.username, auth.password.toCharArray()) else null
            }
        })
    }

    suspend fun get(url: String): ByteArray = withContext(Dispatchers.IO) {
        val connection = open(url)
        try {
            connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    /** Downloads [url] into [target]; on failure or cancellation the partial file is deleted. */
    suspend fun download(url: String, target: File, onProgress: suspend (Float) -> Unit) = withContext(Dispatchers.IO) {
        try {
            val connection = open(url)
            try {
                val total = connection.contentLengthLong
                target.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var done = 0L
                        while (true) {
                            ensureActive()
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            done += count
                            if (total > 0) onProgress(done.toFloat() / total)
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
            target.delete()
            throw e
        }
    }

    private suspend fun open(url: String): HttpURLConnection {
        val uri = URI(url)
        val settings = settingsManager.settings.proxy
        val proxy = when (settings.type) {
            ProxyType.DISABLED -> Proxy.NO_PROXY
            ProxyType.HTTP -> Proxy(Proxy.Type.HTTP, InetSocketAddress(settings.host, settings.port))
            ProxyType.SOCKS -> Proxy(Proxy.Type.SOCKS, InetSocketAddress(settings.host, settings.port))
            // AUTOMATIC: the script at configurationUrl is not run; the JVM's proxy selector decides, as for SYSTEM.
            ProxyType.SYSTEM, ProxyType.AUTOMATIC -> ProxySelector.getDefault()?.select(uri)?.firstOrNull() ?: Proxy.NO_PROXY
        }
        val connection = uri.toURL().openConnection(proxy) as HttpURLConnection
        val code = connection.responseCode
        if (code == HttpURLConnection.HTTP_PROXY_AUTH) {
            connection.disconnect()
            val address = proxy.address() as? InetSocketAddress
            settingsManager.onProxyCredentialsRequired.fire("${proxy.type().name.lowercase()}://${address?.hostString}:${address?.port}")
            throw IOException("HTTP $code: $url")
        }
        if (code !in 200..299) {
            connection.disconnect()
            throw IOException("HTTP $code: $url")
        }
        return connection
    }
}
