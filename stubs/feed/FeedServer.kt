// Stand-in for the tool feed server (the real one cannot be had): serves a catalogue and archives built from a local package folder.
package stubs.feed

import com.fasterxml.jackson.core.json.JsonReadFeature
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder
import com.fasterxml.jackson.module.kotlin.readValue
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Package folder layout: `<applicationType>/tool.json` (name, vendor, description, homeUrl, online), `<applicationType>/icon.svg`
 * and `<applicationType>/builds/<build>/` (build.json plus the files of the build, e.g. `bin/launch.sh`). The folder `app/builds/<build>/`
 * holds the app's own newer versions (build.json: version, build, released, quality, whatsNew).
 *
 * `GET /feed.json`: `{tools: [one item per build, newest first; one item with empty version/build/downloadUrl for an online-only
 * tool], app: [its versions, newest first], propose: [applicationType of each tool whose tool.json sets propose]}`; the items have the field names of
 * ApplicationManagerModelRemoteFeedItem plus online, licenseRequired, licenseText.
 * `GET /download/<applicationType>/<build>.zip`: that build's folder, zipped when asked.
 */
class FeedServer(private val packagesDir: File, port: Int) {
    private val mapper = jacksonMapperBuilder().enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).build()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val download = Regex("/download/([\\w-]+)/([\\w.-]+)\\.zip").matchEntire(path)?.groupValues
        val buildDir = download?.let { File(packagesDir, "${it[1]}/builds/${it[2]}") }
        when {
            exchange.requestMethod != "GET" -> send(exchange, 404, "text/plain", ByteArray(0))
            path == "/feed.json" -> send(exchange, 200, "application/json", mapper.writeValueAsBytes(catalogue()))
            buildDir != null && File(buildDir, "build.json").isFile -> send(exchange, 200, "application/zip", zip(buildDir))
            else -> send(exchange, 404, "text/plain", ByteArray(0))
        }
    }

    private fun send(exchange: HttpExchange, code: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.write(body)
    }

    private fun read(file: File): Map<String, Any?> = mapper.readValue(file)

    /** The builds of a package, newest first. */
    private fun builds(dir: File): List<Map<String, Any?>> =
        File(dir, "builds").listFiles().orEmpty().map { File(it, "build.json") }.filter { it.isFile }.map { read(it) }
            .sortedWith(compareByDescending(byBuild) { it["build"] as String })

    private fun catalogue(): Map<String, Any?> {
        val defaults = mapOf("expires" to "", "whatsNew" to null, "quality" to "RELEASE", "licenseRequired" to false, "licenseText" to null)
        val tools = packagesDir.listFiles().orEmpty().filter { File(it, "tool.json").isFile }.sortedBy { it.name }.flatMap { dir ->
            val tool = read(File(dir, "tool.json")) - "propose"
            val icon = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(File(dir, "icon.svg").readBytes())
            val base = mapOf("applicationType" to dir.name, "iconUrl" to icon) + tool + defaults
            if (tool["online"] == true) {
                listOf(base + mapOf("version" to "", "build" to "", "released" to "", "majorVersion" to mapOf("name" to ""), "downloadUrl" to ""))
            } else {
                builds(dir).map {
                    base + it + mapOf("majorVersion" to mapOf("name" to (it["version"] as String).substringBefore('.')),
                        "downloadUrl" to "$url/download/${dir.name}/${it["build"]}.zip")
                }
            }
        }
        val app = builds(File(packagesDir, "app")).map { it + ("downloadUrl" to "$url/download/app/${it["build"]}.zip") }
        val propose = packagesDir.listFiles().orEmpty().filter { File(it, "tool.json").isFile && read(File(it, "tool.json"))["propose"] == true }
        return mapOf("tools" to tools, "app" to app, "propose" to propose.map { it.name }.sorted())
    }

    /**
     * ZipOutputStream records no Unix file modes, so the launcher's executable bit is not in the archive:
     * the app sets the `.sh` files in `bin` executable after unpacking.
     */
    private fun zip(dir: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach {
                zip.putNextEntry(ZipEntry(it.relativeTo(dir).invariantSeparatorsPath))
                it.inputStream().use { input -> input.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }
}

/** Compares dotted build numbers part by part as numbers. */
private val byBuild = Comparator<String> { a, b ->
    val x = a.split('.').map { it.toInt() }
    val y = b.split('.').map { it.toInt() }
    x.zip(y).map { (p, q) -> p.compareTo(q) }.firstOrNull { it != 0 } ?: x.size.compareTo(y.size)
}

/** Serves `stubs/feed/packages` (relative to the working folder) on port 8642 or `args[0]` until the process is ended. */
fun main(args: Array<String>) {
    val server = FeedServer(File("stubs/feed/packages"), args.getOrNull(0)?.toInt() ?: 8642)
    server.start()
    println("${server.url}/feed.json")
}
