package com.jetbrains.toolbox.datamodel

/** A tool from the feed. */
data class ApplicationManagerModelRemoteEntryModel(
    /** The newest build. */
    val feedItem: ApplicationManagerModelRemoteFeedItem = ApplicationManagerModelRemoteFeedItem(),
    /** A web tool with nothing to download. */
    val isOnline: Boolean = false,
    val installedBuilds: List<String> = emptyList(),
    /** Every build that can be installed. */
    val versions: List<RemoteFeedItem> = emptyList(),
)
