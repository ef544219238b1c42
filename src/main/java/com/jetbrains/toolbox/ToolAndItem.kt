package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem

/** A tool and the build of it that an action is about. */
data class ToolAndItem(val tool: ApplicationManagerModelRemoteFeedItem, val item: RemoteFeedItem)
