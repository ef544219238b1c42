package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/** Reads the tool feed. */
interface FeedjetManager {
    /** Fires when the feed proposes to install a build. */
    val proposeInstallItem: Signal<RemoteFeedItem>
}
