/*
 * Tests AppHttpClient against real HTTP servers started in-process on loopback. It checks that
 * each request follows the proxy settings current at call time: manual, disabled, or chosen per
 * URL by a PAC script. It also checks that a proxy's 407 fires the credentials callback and that a
 * later request succeeds once a username is set, and that cancelling a download deletes the
 * partial file. Every test gets a fresh temporary data directory and settings manager, and after
 * each test cleanUp stops the recorded servers and deletes the directory.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ProxyType
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

class AppHttpClientTest {
    private val dataDir = Files.createTempDirectory("net-test").toFile()
    private val settingsManager = SettingsManagerImpl(dataDir)
    private val client = AppHttpClient(settingsManager)
    private val servers = mutableListOf<HttpServer>()

    @AfterTest
    fun cleanUp() {
        servers.forEach { it.stop(0) }
        dataDir.deleteRecursively()
    }

    /**
     * Binding to port 0 lets the OS choose a free port, which is returned. use closes each
     * exchange after the handler runs, and recording the server lets cleanUp stop it.
     */
    private fun server(handler: (HttpExchange) -> Unit): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange -> exchange.use { handler(it) } }
        server.start()
        servers += server
        return server.address.port
    }

    private fun HttpExchange.reply(code: Int, body: String) {
        val bytes = body.toByteArray()
        // For HttpServer a length of -1 means no body follows, while 0 would mean a chunked body
        // of unknown length.
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        responseBody.write(bytes)
    }

    /**
     * The password is always set. The username defaults to empty, which is how the credentials
     * test first reaches the 407 path.
     */
    private suspend fun useHttpProxy(port: Int, username: String = "") = settingsManager.updateSettings {
        it.proxy.type = ProxyType.HTTP
        it.proxy.host = "127.0.0.1"
        it.proxy.port = port
        it.proxy.auth.username = username
        it.proxy.auth.password = "secret"
    }

    @Test
    fun requestsGoThroughTheProxyOfTheCurrentSettings() = runBlocking {
        val target = server { it.reply(200, "direct") }
        val seen = mutableListOf<String>()
        val proxy = server { seen += it.requestURI.toString(); it.reply(200, "proxied") }
        val url = "http://127.0.0.1:$target/x"

        useHttpProxy(proxy)
        assertEquals("proxied", String(client.get(url)))
        // A request sent through an HTTP proxy carries the absolute target URL as its request URI,
        // so the proxy records the full URL.
        assertEquals(listOf(url), seen)

        // The same client picks up the changed settings on its next call.
        settingsManager.updateSettings { it.proxy.type = ProxyType.DISABLED }
        assertEquals("direct", String(client.get(url)))
    }

    @Test
    fun automaticProxyRoutesEachRequestAsTheScriptSays() = runBlocking {
        val target = server { it.reply(200, "direct") }
        val seen = mutableListOf<String>()
        val proxy = server { seen += it.requestURI.toString(); it.reply(200, "proxied") }
        val pac = server {
            // The script sends URLs containing /via/ on 127.x hosts through the proxy, with DIRECT
            // as the fallback, and sends every other URL direct.
            it.reply(200, "function FindProxyForURL(url, host) {\n" +
                "  return shExpMatch(url, '*/via/*') && isInNet(host, '127.0.0.0', '255.0.0.0') ? 'PROXY 127.0.0.1:$proxy; DIRECT' : 'DIRECT';\n}")
        }
        settingsManager.updateSettings {
            it.proxy.type = ProxyType.AUTOMATIC
            it.proxy.configurationUrl = "http://127.0.0.1:$pac/proxy.pac"
        }

        assertEquals("proxied", String(client.get("http://127.0.0.1:$target/via/x")))
        assertEquals("direct", String(client.get("http://127.0.0.1:$target/x")))
        assertEquals(listOf("http://127.0.0.1:$target/via/x"), seen)
    }

    @Test
    fun proxyAsksForCredentials() = runBlocking {
        // Basic credentials are the Base64 of username:password, matching the password that
        // useHttpProxy always sets.
        val expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".toByteArray())
        val proxy = server {
            if (it.requestHeaders.getFirst("Proxy-Authorization") == expected) {
                it.reply(200, "ok")
            } else {
                it.responseHeaders.add("Proxy-Authenticate", "Basic realm=\"proxy\"")
                it.reply(407, "")
            }
        }
        val fired = mutableListOf<String>()
        settingsManager.onProxyCredentialsRequired { fired += it }

        useHttpProxy(proxy)
        // The target on port 1 is only ever named in the request to the proxy. With no username
        // the proxy answers 407, the call fails, and the callback receives the proxy's address.
        assertFailsWith<IOException> { client.get("http://127.0.0.1:1/x") }
        assertEquals(listOf("http://127.0.0.1:$proxy"), fired)

        useHttpProxy(proxy, username = "user")
        assertEquals("ok", String(client.get("http://127.0.0.1:1/x")))
    }

    @Test
    fun cancelledDownloadDeletesThePartialFile() = runBlocking {
        val port = server {
            // A length of 0 makes the body chunked. 200 KiB arrive over about ten seconds, 1 KiB
            // every 50 ms, which leaves time to cancel mid-download.
            it.sendResponseHeaders(200, 0)
            repeat(200) { _ ->
                it.responseBody.write(ByteArray(1024))
                it.responseBody.flush()
                Thread.sleep(50)
            }
        }
        val target = File(dataDir, "partial.zip")
        val job = launch(Dispatchers.IO) { client.download("http://127.0.0.1:$port/a.zip", target) { } }
        // Waiting for the first bytes on disk makes sure the cancel hits a download in progress.
        while (target.length() == 0L) delay(20)
        job.cancelAndJoin()
        assertFalse(target.exists())
    }
}
