/*
 * Declares the hand-offs to the OS: opening URLs and paths, the clipboard, proxy settings and the
 * log file.
 */
package com.jetbrains.toolbox

/** Hands things over to the operating system. */
interface OSIntegrationManager {
    /** The name of the system file manager. */
    val fileManagerName: String

    fun openUrl(url: String)

    /** Opens a file or folder with the system, a folder in the file manager. */
    fun openPath(path: String)

    fun setToClipboard(text: String)

    fun openSystemProxySettings()

    suspend fun openLogFile()
}
