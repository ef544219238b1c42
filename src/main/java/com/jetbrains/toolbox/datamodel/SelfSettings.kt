/*
 * Models the app's own settings as one mutable tree. SelfSettings groups the UI, internal, proxy,
 * tool, update, statistics and shell-script sections with per-project choices, and each section is
 * a data class of var fields with defaults. Callers change the tree in place, and
 * setSpecialProject and setDefaultOpenItem create a project entry the first time it is used. The
 * enums at the end list the allowed values of the theme, proxy type, UI language and graphics API
 * fields.
 */
package com.jetbrains.toolbox.datamodel

/**
 * The app's own settings. They are changed in place inside `SettingsManager.updateSettings { }` and stored as JSON.
 */
data class SelfSettings(
    var ui: Ui = Ui(),
    var `internal`: Internal = Internal(),
    var proxy: Proxy = Proxy(),
    var tools: Tools = Tools(),
    var update: Update = Update(),
    var statistics: Statistics = Statistics(),
    var shellScripts: ShellScripts = ShellScripts(),
    /** Per-project choices, keyed by the project's full path. */
    var projects: MutableMap<String, ProjectSettings> = mutableMapOf(),
    /** Tools install folder; null or empty means the default under the app data folder. */
    var install_location: String? = null,
    /** How many builds to keep per channel: 1 removes previous versions, 2 keeps one for rollback. */
    var channelHistory: Int = 2,
    var autostart: Boolean = false,
    /** Address of the tool feed. */
    var feedUrl: String = "http://127.0.0.1:8642/feed.json",
) {
    data class Ui(
        var theme: Theme = Theme.Auto,
        var language: UILanguage = UILanguage.System,
        var hotkey: String = "",
        var windowMode: Boolean = false,
    )

    /**
     * reuseWindowTimeoutMillis defaults to 60 000 ms, one minute; graphicsApi is read once at
     * start-up to choose the renderer.
     */
    data class Internal(
        var enabled: Boolean = false,
        var graphicsApi: GraphicsApi = GraphicsApi.Default,
        var showInstalledBuild: Boolean = false,
        var showManuallyInstalledBuild: Boolean = false,
        var reuseWindowTimeoutMillis: Long = 60_000L,
    )

    data class Proxy(
        var type: ProxyType = ProxyType.DISABLED,
        var host: String = "",
        var port: Int = 0,
        var configurationUrl: String = "",
        var auth: Auth = Auth(),
    ) {
        data class Auth(var username: String = "", var password: String = "")
    }

    data class Tools(
        var updateAllAutomatically: Boolean = false,
        var restartDockWhenUpdated: Boolean = false,
    )

    data class Update(
        var installAutomatically: Boolean = false,
        var filter: ChannelFilter = ChannelFilter(),
    )

    data class Statistics(var enabled: Boolean = false)

    data class ShellScripts(var enabled: Boolean = false, var location: String? = null)

    /** [special] holds the kinds (favorite, hidden, …) set for a project. */
    data class ProjectSettings(
        var special: MutableSet<String> = mutableSetOf(),
        var defaultOpenItem: ApplicationIdAndChannel? = null,
    )

    /**
     * Adds or removes [kind] in the project's set. The entry is created on the first call even
     * when value is false, and removing the last kind leaves an entry with an empty set. Adding
     * the same kind twice keeps one copy.
     */
    fun setSpecialProject(path: String, kind: String, value: Boolean) {
        val kinds = projects.getOrPut(path) { ProjectSettings() }.special
        if (value) kinds.add(kind) else kinds.remove(kind)
    }

    /**
     * Replaces any earlier default for the project; the pair is later matched against installed
     * tools by type and channel.
     */
    fun setDefaultOpenItem(path: String, applicationType: String, channelId: String) {
        projects.getOrPut(path) { ProjectSettings() }.defaultOpenItem = ApplicationIdAndChannel(applicationType, channelId)
    }
}

enum class Theme { Light, Dark, Auto }

/** In the order the proxy settings list them. */
enum class ProxyType { DISABLED, SYSTEM, AUTOMATIC, HTTP, SOCKS }

/** [tag] is the locale tag; empty follows the system. */
enum class UILanguage(val tag: String) { System(""), English("en") }

enum class GraphicsApi { Default, Metal, OpenGL, Software }
