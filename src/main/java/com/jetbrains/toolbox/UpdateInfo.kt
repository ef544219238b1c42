package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

/** The state of the app's own updates. */
data class UpdateInfo(
    /** The running version. */
    val current: String = "",
    /** The newest version available. */
    val version: String = "",
    val nameAndVersion: String = "",
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    /** What's new in [version], HTML. */
    val whats_new: String? = null,
    /** The feed item of the running version. */
    val currentFeedItem: ApplicationManagerModelRemoteFeedItem? = null,
)
