/*
 * Picks what to render for the navigator's current Screen by testing it against each Screen
 * subtype in turn and calling the matching composable with data taken from the screen object, the
 * model state or the update info. The checks are separate ifs rather than a when, so every branch
 * whose type matches runs. Several branches first look up the data they need and, when it is
 * missing, call navigator.back() during composition instead of drawing anything.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.LicenseAgreement
import compose.views.ModalAction
import compose.views.ProposeInstall
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.settings.Settings
import compose.views.settings.TestWhatsNew
import compose.views.tools.available.Overview
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.WhatsNew
import navigation.NavigatorImpl
import navigation.Screen
import views.Main
import views.ThirdParty

/**
 * Content for the current screen.
 *
 * @param navigator - [NavigatorImpl]
 * @param window - [ToolboxWindow]
 * @param stateDelegate - Delegate for the model
 * @param updatesDelegate - Delegate for the update info
 */
class ToolboxWindowScreenContent(
    private val navigator: NavigatorImpl,
    private val window: ToolboxWindow,
    private val stateDelegate: State<ModelJson>,
    private val updatesDelegate: State<UpdateInfo>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading navigator.current through a delegate ties this composable to the navigator's
        // state, so a navigation change recomposes it; because current is a delegated local,
        // Kotlin cannot smart-cast it, which is why the branches below cast it explicitly.
        val current by navigator.current

        if (current is Screen.Main) {
            // The model and update delegates are read only inside the branches that use them, so
            // other screens do not read these states here.
            val state by stateDelegate
            val updates by updatesDelegate

            Main(state, updates)
        }

        if (current is Screen.Settings) {
            val updates by updatesDelegate

            Settings(updates, (current as Screen.Settings).scrollToField)
        }

        if (current is Screen.TestWhatsNew) {
            TestWhatsNew()
        }

        if (current is Screen.ThirdParty) {
            ThirdParty()
        }

        if (current is Screen.InstalledToolSettings) {
            val state by stateDelegate

            // Finds the installed entry whose feedItem.applicationType equals the screen's
            // application id and whose channelId equals its channel id; both must match, so the
            // same application on another channel is not picked.
            val model = state.local.firstOrNull {
                it.feedItem.applicationType == (current as Screen.InstalledToolSettings).idAndChannel.applicationId
                        && it.channelId == (current as Screen.InstalledToolSettings).idAndChannel.channelId
            }

            // With no matching entry there is nothing to show, so the screen pops itself off the
            // navigator rather than rendering.
            if (model == null) {
                navigator.back()
            } else {
                compose.views.tools.installed.Settings(model)
            }
        }

        if (current is Screen.AvailableTool) {
            val state by stateDelegate

            // Remote entries are matched by application id only, and the first one found is used.
            val model = state.remote.firstOrNull {
                it.feedItem.applicationType == (current as Screen.AvailableTool).applicationId
            }

            if (model == null) {
                navigator.back()
            } else {
                Overview(model)
            }
        }

        if (current is Screen.ToolVersions) {
            val state by stateDelegate

            // This is the same lookup as the available-tool branch, so a missing remote entry also
            // sends the navigator back.
            val model = state.remote.firstOrNull {
                it.feedItem.applicationType == (current as Screen.ToolVersions).applicationId
            }

            if (model == null) {
                navigator.back()
            } else {
                OtherVersions(model)
            }
        }

        if (current is Screen.EndUserAgreement) {
            EndUserAgreement(window.jbPrivacyPolicy)
        }

        if (current is Screen.KitchenSink) {
            KitchenSink()
        }

        if (current is Screen.WhatsNewInInstalledTool) {
            // A tool version without whatsNew text has nothing to show, so this screen goes back
            // instead.
            if ((current as Screen.WhatsNewInInstalledTool).toolVersion.whatsNew == null) {
                navigator.back()
            } else {
                WhatsNew(
                    (current as Screen.WhatsNewInInstalledTool).toolVersion,
                    (current as Screen.WhatsNewInInstalledTool).applicationIdAndChannel
                )
            }
        }

        if (current is Screen.WhatsNewInAvailableTool) {
            if ((current as Screen.WhatsNewInAvailableTool).toolVersion.whatsNew == null) {
                navigator.back()
            } else {
                compose.views.tools.available.WhatsNew(
                    (current as Screen.WhatsNewInAvailableTool).toolVersion,
                    (current as Screen.WhatsNewInAvailableTool).applicationId
                )
            }
        }

        if (current is Screen.WhatsNewInApp) {
            if ((current as Screen.WhatsNewInApp).updateInfo.whats_new == null) {
                navigator.back()
            } else {
                WhatsNewInLatestApp()
            }
        }

        if (current is Screen.WhatsNewInCurrentApp) {
            // Because of the safe call, this branch goes back both when currentFeedItem is null
            // and when it has no whatsNew.
            if ((current as Screen.WhatsNewInCurrentApp).updateInfo.currentFeedItem?.whatsNew == null) {
                navigator.back()
            } else {
                WhatsNewInCurrentApp()
            }
        }

        if (current is Screen.LicenseAgreement) {
            LicenseAgreement((current as Screen.LicenseAgreement).toolAndItem)
        }

        if (current is Screen.ProposeInstall) {
            ProposeInstall((current as Screen.ProposeInstall).feedItem)
        }

        if (current is Screen.ModalAction) {
            ModalAction((current as Screen.ModalAction).message)
        }
    }
}
