/*
 * Holds the per-channel choices for an installed tool and the update-quality options shown for it.
 * ChannelSettings nests a ChannelFilter, whose quality and optional MajorVersion decide which
 * builds count as updates. ToolUpdateQualityLevel pairs an ApplicationQuality with its display
 * Item and whether it is selected. Every field has a default, so each class can be built with no
 * arguments.
 */
package com.jetbrains.toolbox.datamodel

/** User settings of one installed tool channel. */
data class ChannelSettings(
    val customName: String? = null,
    val installAutomatically: Boolean = false,
    /** Whether a shell script is made for this channel. */
    val enabled: Boolean = true,
    val filter: ChannelFilter = ChannelFilter(),
)

/** Which builds count as updates: the lowest accepted quality and, when set, the major version to stay on. */
data class ChannelFilter(
    val quality: ApplicationQuality = ApplicationQuality.RELEASE,
    val majorVersion: MajorVersion? = null,
)

data class MajorVersion(val name: String = "")

/** Build quality, from the most to the least stable. */
enum class ApplicationQuality { RELEASE, BETA, PREVIEW }

/** One choice of update quality shown for a tool. */
data class ToolUpdateQualityLevel(
    val item: Item = Item(),
    val selected: Boolean = false,
    val appQuality: ApplicationQuality = ApplicationQuality.RELEASE,
) {
    data class Item(val name: String = "", val description: String? = null, val order: Int = 0)
}
