/*
 * Renders the update footer of an installed tool. While no action runs, it shows an update button,
 * plus a skip button for tools not detected on disk. While an action runs, it shows the progress
 * instead, crossfading between the two in one box. A what's-new link on the right appears when the
 * default update has notes. Clicks call the caller's callback first and then start the manager
 * call in a GlobalScope coroutine, so the click never waits for it.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

var footerState: String? = "";

@Composable
fun ToolUpdateFooter(
    model: ApplicationManagerModelLocalEntryModel,
    displayWhatsNewLink: Boolean = true,
    onSkipping: () -> Unit = {},
    onUpdating: () -> Unit = {},
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current
    val progress = model.progress

    // The fixed height keeps the row from changing size as the buttons and the progress bar swap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(3.5.unit),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Both fading blocks sit in the same box, so they overlap while one fades out and the
        // other fades in.
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            FadeInOut(visible = progress == null) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        i18n.tr(UpdateFooterLabels.update),
                        onClick = {
                            onUpdating()
                            GlobalScope.launch {
                                // Tools not detected on disk get a full update, detected ones a local one
                                if (!model.isDetected) {
                                    applicationManager.updateApplication(
                                        model.feedItem.applicationType,
                                        model.channelId
                                    )
                                    // Ends the coroutine, so a tool that is not detected never
                                    // also gets the local update call.
                                    return@launch
                                }
                                applicationManager.updateLocalApplication(
                                    model.feedItem.applicationType,
                                    model.channelId
                                )
                            }
                        },
                        primary = true,
                    )
                    Spacer(modifier = Modifier.width(1.unit))
                    // Skip is offered only for tools not detected on disk, matching the branch
                    // that sends them a full update.
                    if (!model.isDetected) {
                        Button(
                            i18n.tr(UpdateFooterLabels.skip),
                            onClick = {
                                onSkipping()
                                GlobalScope.launch {
                                    applicationManager.skipDefaultUpdateItem(
                                        model.feedItem.applicationType,
                                        model.channelId
                                    )
                                }
                            },
                        )
                    }
                }
            }

            // The inner check gives InstallProgress a non-null value whenever this content is
            // composed.
            FadeInOut(progress != null) {
                if (progress != null) {
                    InstallProgress(progress)
                }
            }
        }

        if (displayWhatsNewLink) {
            // Null when there is no default update or it has no notes, which hides the link.
            val whatsNew = model.defaultUpdate?.feedItem?.whatsNew

            Row(
                modifier = Modifier
                    .padding(start = 3.unit)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                FadeInOut(visible = whatsNew != null) {
                    WhatsNewInToolLink(model, EventSource.ToolSettings, isCompact = true)
                }
            }
        }
    }
}

/**
 * Button label keys, passed through i18n.tr where they are used.
 */
private object UpdateFooterLabels {
	val update: String = ""
	val skip: String = ""
}
