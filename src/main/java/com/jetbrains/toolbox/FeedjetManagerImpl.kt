package com.jetbrains.toolbox

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonMapperBuilder
import com.fasterxml.jackson.module.kotlin.readValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import org.tinylog.kotlin.Logger
import java.io.IOException

/** The parts of the feed catalogue read here: tool builds (newest first), the app's newest version and the tools proposed for install. */
internal data class FeedCatalogue(
    val tools: List<RemoteFeedItem> = emptyList(),
    val app: ApplicationManagerModelRemoteFeedItem? = null,
    val propose: List<String> = emptyList(),
)

private val feedMapper = jacksonMapperBuilder().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).build()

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
            feed.tools.firstOrNull { it.applicationType == applicationType }?.let { proposeInstallItem.fire(it) }
        }
    }
}
