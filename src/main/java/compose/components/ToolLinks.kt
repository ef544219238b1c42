/*
 * Shows a vertical list of links for a tool feed item: one homepage link when the item has no
 * product overview or no additional links, otherwise one link per additional link, then any links
 * the caller passes in. Each click on a tool link sends a statistics event whose payload names the
 * link type. ToolLinksList measures every child and stacks them with a fixed gap. Link types,
 * labels and icon keys come from private string tables built when the file loads, by
 * unpackStrings, scrambleChars and decodeString.
 */
package compose.components

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import jewel.icons.Icon
import jewel.icons.icon.Blog
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Feedback
import jewel.icons.icon.Home
import jewel.icons.icon.IssueTracker
import jewel.icons.icon.Link
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube
import jewel.unit
import navigation.LocalNavigator
import navigation.Screen

/**
 * Gap placed only between neighbouring links in ToolLinksList; it is converted to pixels during
 * measurement.
 */
internal val LINK_PADDING = 1.5.unit

@Composable
fun ToolLinks(
    item: ApplicationManagerModelRemoteFeedItem,
    customLinks: (@Composable () -> Unit)? = null,
) {
    // A null overview is handled the same way as an empty additionalLinks list: only the homepage
    // link is shown.
    val overview = item.productOverview

    val toolAnalytics = Counters.UI.ToolsOpenWebsite
    val manager = LocalStatisticsManager.current
    // Shared event payload; each link click adds its own EventData.Link, so the counter records
    // which link type was opened.
    val analyticsTool = EventAction.Open + EventGenerator.Mouse + EventData.Tool(item.applicationType)
    ToolLinksList(
        links = {
            if (overview == null || overview.additionalLinks.isEmpty()) {
                // The homepage link reports the fixed homepageEventLinkType value, because it has
                // no type of its own from the feed.
                HomepageLink(item.name, item.homeUrl) {
                    manager.event(toolAnalytics, analyticsTool + EventData.Link(homepageEventLinkType))
                }
            } else {
                overview.additionalLinks.forEach { link ->
                    ToolLink(link) { manager.event(toolAnalytics, analyticsTool + EventData.Link(link.type)) }
                }
            }
            customLinks?.invoke()
        },
    )
}

@Composable
fun HomepageLink(
    productName: String,
    url: String,
    onClick: () -> Unit = {},
) {
    // Builds an additional link on the spot with a fixed type and a translated label that takes
    // productName as its argument; external is false here, unlike ToolLink's default.
    ToolLink(
        ApplicationManagerModelAdditionalLink(
            type = stringTable[7],
            name = LocalI18n.current.tr(stringTable[13], productName),
            link = url,
        ),
        external = false,
        onClick = onClick,
    )
}

@Composable
fun OtherVersionsLink(applicationType: String, toolName: String) {
    // The navigator is read during composition so that the click lambda can use it later.
    val navigator = LocalNavigator.current
    val strOtherVersions = LocalI18n.current.tr(stringTable[11])
    Link(
        text = strOtherVersions,
        icon = Icon.Download,
        iconSize = ICON_SIZE,
        onClick = { navigator.navigate(Screen.ToolVersions(applicationType, toolName)) },
    )
}

@Composable
fun ToolLink(link: ApplicationManagerModelAdditionalLink, external: Boolean = true, onClick: () -> Unit = {}) {
    // Link types missing from iconsByLinkType fall back to the generic link icon.
    val icon = iconsByLinkType.getOrDefault(link.type, Icon.Link)
    Link(
        text = link.name,
        url = link.link,
        icon = icon,
        iconSize = ICON_SIZE,
        external = external,
        onClick = onClick,
    )
}

@Composable
fun ToolLinksList(modifier: Modifier = Modifier, links: @Composable () -> Unit) {
    Surface(modifier) {
        // Every child is measured with the full incoming constraints, so a link's width is not
        // reduced by its siblings.
        SubcomposeLayout { constraints ->
            val linksPlaceables = subcompose(measureStrings[1], links).map { it.measure(constraints) }

            val linkPadding = LINK_PADDING.roundToPx()
            var maxWidth = 0
            var totalHeight = 0

            linksPlaceables.forEach {
                maxWidth = maxOf(maxWidth, it.width)
                totalHeight += it.height
            }

            // n links add n-1 gaps. For example, heights 20, 24 and 20 with a 3px gap give
            // 64+6=70. No links give a 0x0 layout.
            if (linksPlaceables.size > 1) {
                totalHeight += linkPadding * (linksPlaceables.size - 1)
            }

            layout(maxWidth, totalHeight) {
                var yPosition = 0
                linksPlaceables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(x = 0, y = yPosition)
                    yPosition += placeable.height

                    // No gap is added after the last link, which keeps placement in step with
                    // totalHeight.
                    if (index < linksPlaceables.size - 1) {
                        yPosition += linkPadding
                    }
                }
            }
        }
    }
}

private val ICON_SIZE = 2.unit

// Two packed blocks of length-prefixed entries, decoded once when the file is loaded.
private val stringTable: List<String> = mutableListOf<String>().apply {
    unpackStrings(7, "", 28, 0x69, ::stringTableMask, this)
    unpackStrings(92, "", 4, 0x69, ::stringTableMask, this)
}

/**
 * Decoded as a single entry; scrambleChars also XORs the input with 0x3e when it is exactly one
 * character long.
 */
private val homepageEventLinkType: String = decodeString(102, scrambleChars("", 0x3e), ::homepageEventLinkTypeMask)

private val measureStrings: List<String> = mutableListOf<String>().apply {
    unpackStrings(96, "", 22, 0xa, ::measureStringsMask, this)
}

/**
 * Declared after stringTable because top-level values are initialised in the order they are
 * written; placed above it, this map would read a table that is not built yet.
 */
private val iconsByLinkType = mapOf(
    stringTable[28] to Icon.Home,
    stringTable[5] to Icon.Documentation,
    stringTable[27] to Icon.Blog,
    stringTable[1] to Icon.Slack,
    stringTable[20] to Icon.Twitter,
    stringTable[3] to Icon.YouTube,
    stringTable[15] to Icon.Feedback,
    stringTable[23] to Icon.IssueTracker,
    stringTable[21] to Icon.WhatsNew,
    stringTable[25] to Icon.Link,
)

/**
 * Splits [packed] into entries (the first one [firstLength] chars long, every further one prefixed
 * by a char holding its length) and appends each decoded entry to [out].
 */
private fun unpackStrings(
    key: Int,
    packed: String,
    firstLength: Int,
    seed: Int,
    mask: (Int) -> Int,
    out: MutableList<String>,
) {
    // An empty packed string adds 29 empty entries and skips decoding.
    if (packed.isEmpty()) return repeat(29) { out += "" }
    var length = firstLength
    var start = 0
    while (true) {
        out += decodeString(key, scrambleChars(packed.substring(start, start + length), seed), mask)
        start += length
        if (start >= packed.length) {
            return
        }
        // Every entry after the first starts with one char whose code is its length; that prefix
        // is skipped. For example, firstLength 2 with "ab", then char 3, then "cde" gives "ab" and
        // "cde".
        length = packed[start].code
        start++
    }
}

// Single-char entries get an extra xor with the seed.
private fun scrambleChars(s: String, seed: Int): CharArray {
    val chars = s.toCharArray()
    // The array comes fresh from toCharArray, so decodeString can change it in place.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor seed).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray, mask: (Int) -> Int): String {
    for (index in chars.indices) {
        // Each char is XORed with key xor mask(index % 7), so the mask repeats every 7 chars. With
        // key 7, index 0 and stringTableMask: 7 xor 27 = 28. Index 9 uses mask position 2.
        chars[index] = (chars[index].code xor (key xor mask(index % 7))).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * Only positions 0 to 6 occur because callers pass index % 7; position 6 uses the else branch.
 */
private fun stringTableMask(position: Int): Int = when (position) {
    0 -> 27
    1 -> 13
    2 -> 36
    3 -> 100
    4 -> 39
    5 -> 116
    else -> 105
}

private fun homepageEventLinkTypeMask(position: Int): Int = when (position) {
    0 -> 42
    1 -> 66
    2 -> 121
    3 -> 114
    4 -> 19
    5 -> 54
    else -> 62
}

private fun measureStringsMask(position: Int): Int = when (position) {
    0 -> 28
    1 -> 42
    2 -> 5
    3 -> 63
    4 -> 47
    5 -> 25
    else -> 10
}
