/*
 * Lists the UI areas that analytics counts events under, as enum entries grouped in one namespace
 * object.
 */
package com.jetbrains.toolbox.analytics

/** Analytics counters: the groups events are counted in. */
object Counters {
    enum class UI {
        AvailableTools,
        InstalledToolsList,
        InstalledToolsPopup,
        Notifications,
        OnlineToolsPopup,
        Projects,
        SelfSettings,
        SelfTabs,
        ThirdPartySoftware,
        ToolOnlineActions,
        ToolSettings,
        Tools,
        ToolsOpenWebsite,
        VMOptions,
    }
}
