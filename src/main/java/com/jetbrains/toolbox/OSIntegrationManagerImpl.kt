/*
 * Routes open requests through java.awt.Desktop with an xdg-open fallback. It owns two files: the
 * log file, which init points the tinylog writer at and openLogFile opens, and the autostart
 * entry, which is rewritten when the autostart setting flips. The constructor itself redirects
 * logging and subscribes to settings.
 */
package com.jetbrains.toolbox

import org.tinylog.configuration.Configuration

import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.URI

/**
 * Hands things to the OS: [java.awt.Desktop] where it supports the action, else `xdg-open` on Linux.
 * Points the log at a file in [dataDir] (unless something has logged already) and keeps a login `.desktop` file
 * in [autostartDir] in step with `settings.autostart`.
 */
class OSIntegrationManagerImpl(
    settingsManager: SettingsManager,
    dataDir: File = File(StandardPaths.getAppLocalDataLocation()),
    private val autostartDir: File = File(
        System.getenv("XDG_CONFIG_HOME")?.takeIf { it.isNotEmpty() } ?: File(System.getProperty("user.home"), ".config").path,
        "autostart",
    ),
) : OSIntegrationManager {
    private val logFile = File(dataDir, "app.log")

    init {
        // replace swaps the whole tinylog configuration for a single file writer, and it would
        // throw once the configuration is frozen.
        if (!Configuration.isFrozen()) Configuration.replace(mapOf("writer" to "file", "writer.file" to logFile.path))
        // Only a change writes the desktop entry, so an autostart that is already on at startup
        // leaves the existing file as it is.
        settingsManager.settingsChanged { (old, new) ->
            if (old.autostart != new.autostart) setAutostart(new.autostart)
        }
    }

    override val fileManagerName: String = when {
        OS.isMac() -> "Finder"
        OS.isWindows() -> "Explorer"
        else -> "Files"
    }

    override fun openUrl(url: String) = open(url, Desktop.Action.BROWSE) { it.browse(URI(url)) }

    override fun openPath(path: String) = open(path, Desktop.Action.OPEN) { it.open(File(path)) }

    override fun setToClipboard(text: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }

    // On Linux the two programs are tried in order, and the first one found as an executable on
    // PATH runs; if neither is found, nothing opens.
    override fun openSystemProxySettings() {
        when {
            OS.isWindows() -> openUrl("ms-settings:network-proxy")
            OS.isMac() -> openUrl("x-apple.systempreferences:com.apple.preference.network?Proxies")
            // Linux: the desktop's network settings program, where one is on the PATH.
            else -> listOf(listOf("gnome-control-center", "network"), listOf("systemsettings", "kcm_proxy")).firstOrNull { program ->
                System.getenv("PATH").orEmpty().split(File.pathSeparator).any { File(it, program[0]).canExecute() }
            }?.let { ProcessBuilder(it).start() }
        }
    }

    override suspend fun openLogFile() {
        // Creating the file first lets it open even before anything has been logged.
        logFile.parentFile.mkdirs()
        logFile.createNewFile()
        openPath(logFile.path)
    }

    // On a system that is neither Desktop-capable nor Linux, the request is dropped without error;
    // xdg-open is started but not awaited.
    private fun open(target: String, action: Desktop.Action, desktopOpen: (Desktop) -> Unit) {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action)) {
            desktopOpen(Desktop.getDesktop())
        } else if (OS.isLinux()) {
            ProcessBuilder("xdg-open", target).inheritIO().start()
        }
    }

    private fun setAutostart(enabled: Boolean) {
        // The data folder's last segment, always tool-shelf here, names the entry:
        // tool-shelf.desktop.
        val name = File(StandardPaths.getAppLocalDataLocation()).name
        val file = File(autostartDir, "$name.desktop")
        if (!enabled) {
            file.delete()
            return
        }
        // Starts the app the way this run was started: the same command, from the same working folder, on the same data folder.
        val info = ProcessHandle.current().info()
        // env -C restores the working folder, and XDG_DATA_HOME is passed only when set, because
        // getAppLocalDataLocation derives the data folder from it.
        val command = listOf("env", "-C", File("").absolutePath) + listOfNotNull(System.getenv("XDG_DATA_HOME")?.let { "XDG_DATA_HOME=$it" }) +
            info.command().orElse("") + info.arguments().orElse(emptyArray())
        autostartDir.mkdirs()
        // Each argument is double-quoted with ", `, $ and \ escaped by a backslash, e.g. a$b
        // becomes "a\$b", which keeps spaces inside one argument.
        file.writeText("[Desktop Entry]\nType=Application\nName=$name\nExec=${command.joinToString(" ") { "\"" + it.replace(Regex("[\"`$\\\\]"), "\\\\$0") + "\"" }}\n")
    }
}
