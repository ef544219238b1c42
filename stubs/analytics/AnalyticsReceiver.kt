// Stand-in for the analytics receiver service (it cannot be had): appends the events it receives to a local file.
package stubs.analytics

import java.io.File

class AnalyticsReceiver(private val file: File) {
    /** Receives events, one JSON object a line. */
    fun receive(events: String) {
        file.parentFile.mkdirs()
        file.appendText(events)
    }
}
