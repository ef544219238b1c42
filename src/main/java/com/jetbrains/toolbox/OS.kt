/*
 * Detects the OS once from os.name and builds the data folder path from XDG variables.
 */
package com.jetbrains.toolbox

import java.io.File

object OS {
    private val osName = System.getProperty("os.name").lowercase()

    fun isMac(): Boolean = osName.startsWith("mac")

    fun isWindows(): Boolean = osName.startsWith("windows")

    fun isLinux(): Boolean = osName.startsWith("linux")

    /**
     * Anything that is not Mac or Windows, including unknown systems, counts as linux.
     */
    val kernelName: String = when {
        isMac() -> "mac"
        isWindows() -> "windows"
        else -> "linux"
    }
}

object StandardPaths {
    /** The app's data folder: `$XDG_DATA_HOME` (else `~/.local/share`) plus the app folder. */
    fun getAppLocalDataLocation(): String {
        // An empty XDG_DATA_HOME counts as unset; e.g. home /home/u gives
        // /home/u/.local/share/tool-shelf.
        val base = System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() }
            ?: File(System.getProperty("user.home"), ".local/share").path
        return File(base, "tool-shelf").path
    }
}
