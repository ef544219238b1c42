/*
 * Opens HTTP connections for fetches and downloads, choosing the proxy from the current proxy
 * settings on every call. open resolves the proxy (fixed, system, or from a proxy
 * auto-configuration script run in the Rhino JavaScript engine), checks the status code and hands
 * back a connected HttpURLConnection. get and download read that connection on the IO dispatcher
 * and always disconnect it. A JVM-wide authenticator installed at construction answers credential
 * prompts from the same settings. A 407 reply fires onProxyCredentialsRequired so the credentials
 * can be asked for.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import java.io.File
import java.io.IOException
import java.net.Authenticator
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.util.concurrent.ConcurrentHashMap

/** The app's HTTP client: every request goes through the proxy the settings name at the time of the request. */
class AppHttpClient(private val settingsManager: SettingsManager) {
    /**
     * Script text per PAC URL, filled on first use and never evicted, so a changed script at the
     * same URL is only picked up by a new client.
     */
    private val pacScripts = ConcurrentHashMap<String, String>()

    /**
     * Authenticator.setDefault is process-wide, so constructing a second client replaces the first
     * one's authenticator.
     */
    init {
        // The JVM asks the default authenticator for HTTP proxy and SOCKS credentials alike.
        Authenticator.setDefault(object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication? {
                val auth = settingsManager.settings.proxy.auth
                // HTTP proxies ask with requestor type PROXY, while the SOCKS path is recognised
                // by its protocol string, hence both checks. An empty username returns null, and
                // the JVM then gives up instead of sending empty credentials.
                val forProxy = requestorType == RequestorType.PROXY || requestingProtocol == "SOCKS5"
                return if (forProxy && auth.username.isNotEmpty()) PasswordAuthentication(auth.username, auth.password.toCharArray()) else null
            }
        })
    }

    /**
     * Reads the whole body into memory, so it suits small responses; failures from open propagate
     * as IOException.
     */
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
                // contentLengthLong is -1 when the server sends no length, and then no progress is
                // reported because total > 0 guards the division. Example: 65536 of 262144 bytes
                // reports 0.25.
                val total = connection.contentLengthLong
                target.parentFile?.mkdirs()
                connection.inputStream.use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var done = 0L
                        while (true) {
                            // Checks for cancellation between 64 KiB reads, so a cancelled
                            // download stops promptly and reaches the catch that deletes the file.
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
        // The proxy is read from the settings as they are now, so a settings change takes effect
        // on the next request.
        val proxy = when (settings.type) {
            ProxyType.DISABLED -> Proxy.NO_PROXY
            ProxyType.HTTP -> Proxy(Proxy.Type.HTTP, InetSocketAddress(settings.host, settings.port))
            ProxyType.SOCKS -> Proxy(Proxy.Type.SOCKS, InetSocketAddress(settings.host, settings.port))
            // The default selector may be absent or return an empty list, and both fall back to a
            // direct connection.
            ProxyType.SYSTEM -> ProxySelector.getDefault()?.select(uri)?.firstOrNull() ?: Proxy.NO_PROXY
            ProxyType.AUTOMATIC -> autoProxy(settings.configurationUrl, uri)
        }
        val connection = uri.toURL().openConnection(proxy) as HttpURLConnection
        // Reading responseCode sends the request, so connection errors surface here as
        // IOException.
        val code = connection.responseCode
        if (code == HttpURLConnection.HTTP_PROXY_AUTH) {
            connection.disconnect()
            val address = proxy.address() as? InetSocketAddress
            settingsManager.onProxyCredentialsRequired.fire("${proxy.type().name.lowercase()}://${address?.hostString}:${address?.port}")
            throw IOException("HTTP $code: $url")
        }
        // Any status outside 2xx, including a 3xx the connection did not follow, is an error. The
        // connection is closed first because the caller never receives it.
        if (code !in 200..299) {
            connection.disconnect()
            throw IOException("HTTP $code: $url")
        }
        return connection
    }

    /** Runs the proxy auto-configuration script at [pacUrl] (fetched directly, once per URL) for [uri]; its first entry decides. */
    private fun autoProxy(pacUrl: String, uri: URI): Proxy {
        // The script is fetched without a proxy because the proxy is not known yet. getOrPut on
        // the concurrent map may fetch twice when two requests race, but only one result is kept.
        val script = pacScripts.getOrPut(pacUrl) { URI(pacUrl).toURL().openConnection(Proxy.NO_PROXY).getInputStream().use { String(it.readBytes()) } }
        // A fresh context and scope are built for every request, so script globals never carry
        // over between requests; the helpers are prepended so FindProxyForURL can call them.
        val entry = Context.enter().use { cx ->
            val scope = cx.initStandardObjects()
            cx.evaluateString(scope, PAC_HELPERS + script, pacUrl, 0, null)
            val find = scope.get("FindProxyForURL", scope) as Function
            // FindProxyForURL receives the full URL and its host. A result such as "PROXY
            // proxy:8080; DIRECT" is cut at the first semicolon and split on whitespace, giving
            // [PROXY, proxy:8080].
            Context.toString(find.call(cx, scope, scope, arrayOf(uri.toString(), uri.host)))
        }.substringBefore(';').trim().split(Regex("\\s+"))
        // Only the first entry counts: DIRECT or any unknown keyword means a direct connection,
        // with no fallback to later entries.
        val type = when (entry[0].uppercase()) {
            "PROXY" -> Proxy.Type.HTTP
            "SOCKS", "SOCKS5" -> Proxy.Type.SOCKS
            else -> return Proxy.NO_PROXY
        }
        val address = entry.getOrNull(1) ?: return Proxy.NO_PROXY
        // The port follows the last colon, so proxy:3128 gives host proxy and port 3128. An
        // address without a numeric port throws NumberFormatException.
        return Proxy(type, InetSocketAddress(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt()))
    }

    private companion object {
        /** The standard helpers a proxy auto-configuration script calls (IPv4 only); one line, so the script's line numbers stay. */
        const val PAC_HELPERS = "function isPlainHostName(h) { return h.indexOf('.') < 0; } " +
            "function dnsDomainIs(h, d) { return h.length >= d.length && h.substring(h.length - d.length) == d; } " +
            "function localHostOrDomainIs(h, d) { return h == d || d.indexOf(h + '.') == 0; } " +
            "function shExpMatch(s, p) { return new RegExp('^' + p.replace(/[.+^\${}()|\\[\\]\\\\]/g, '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$').test(s); } " +
            "function dnsResolve(h) { try { return String(java.net.InetAddress.getByName(h).getHostAddress()); } catch (e) { return null; } } " +
            "function isResolvable(h) { return dnsResolve(h) != null; } " +
            "function myIpAddress() { return String(java.net.InetAddress.getLocalHost().getHostAddress()); } " +
            "function pacIp(a) { var p = a.split('.'); return ((p[0] << 24) | (p[1] << 16) | (p[2] << 8) | p[3]) >>> 0; } " +
            "function isInNet(h, p, m) { var a = dnsResolve(h); return a != null && ((pacIp(a) & pacIp(m)) >>> 0) == ((pacIp(p) & pacIp(m)) >>> 0); }\n"
    }
}
