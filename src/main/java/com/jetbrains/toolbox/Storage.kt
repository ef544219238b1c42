package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

/** UI state kept between runs. */
data class Storage(
    var selectedMainPageTab: Tab = Tab.Tools,
    var displayManuallyInstalledTools: Boolean = true,
    var displayOnlineTools: Boolean = true,
    var displayAvailableTools: Boolean = true,
    var lastShownWhatsNewVersion: String = "",
    /** The installed tools in the order the user gave them. */
    var toolsOrder: List<ApplicationIdAndChannel> = emptyList(),
)

/** Tabs of the main screen. */
enum class Tab { Tools, Projects }
