/*
 * Downloads the feed JSON, parses it into a FeedCatalogue with a lenient shared mapper, and turns
 * its install proposals into signal fires. refresh is the entry point: it fetches from the feed
 * URL in the settings and drops proposals for tool types already installed. For each remaining
 * type it fires the first matching tool entry, converted to a feed item.
 */
package com.jetbrains.toolbox

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.treeToValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import org.tinylog.kotlin.Logger
import java.io.IOException

/** The feed catalogue: tool builds (newest first, each read by its reader), the app's versions (newest first) and the tools proposed for install. */
internal data class FeedCatalogue(
    val tools: List<JsonNode> = emptyList(),
    val app: List<ApplicationManagerModelRemoteFeedItem> = emptyList(),
    val propose: List<String> = emptyList(),
)

/**
 * Unknown JSON fields are ignored, so new fields in the feed don't break parsing;
 * UpdateManagerImpl reads the feed through readFeed and so through this same mapper.
 */
internal val feedMapper = jacksonMapperBuilder().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build()

internal suspend fun AppHttpClient.readFeed(url: String): FeedCatalogue = feedMapper.readValue(get(url))

/** Reads the feed's install proposals. */
class FeedjetManagerImpl(private val settingsManager: SettingsManager, private val httpClient: AppHttpClient) : FeedjetManager {
    override val proposeInstallItem = Signal<RemoteFeedItem>()

    /** Fires [proposeInstallItem] with the newest build of each tool the feed proposes, but the [installed] ones. */
    suspend fun refresh(installed: Collection<String> = emptyList()) {
        val feed = try {
            httpClient.readFeed(settingsManager.settings.feedUrl)
        } catch (e: IOException) {
            Logger.warn(e)
            return
        }
        for (applicationType in feed.propose - installed.toSet()) {
            feed.tools.firstOrNull { it.path("applicationType").asText() == applicationType }?.let { proposeInstallItem.fire(feedMapper.treeToValue(it)) }
        }
    }
}
