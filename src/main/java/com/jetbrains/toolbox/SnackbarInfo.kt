/*
 * Describes an in-app message with an optional action label and a display length, with factories
 * that build the fixed confirmation and notice texts.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.analytics.EventData

enum class InAppNotificationDuration { Short, Long, Indefinite }

data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    /** Reported with the user's answer when set. */
    val notificationType: EventData? = null,
) {
    companion object {
        /**
         * None of the factories sets notificationType, so answers to them are not reported; the
         * confirmations use Long and the proxy notice uses Indefinite.
         */
        fun confirmUninstall(name: String) =
            SnackbarInfo("Uninstall $name?", "Uninstall", InAppNotificationDuration.Long)

        fun confirmRemoval(name: String) =
            SnackbarInfo("Remove $name?", "Remove", InAppNotificationDuration.Long)

        fun statisticsWasSent() = SnackbarInfo("Statistics sent")

        fun editProxySettings(proxyUrl: String) =
            SnackbarInfo("Proxy $proxyUrl needs credentials", "Turn proxy off", InAppNotificationDuration.Indefinite)
    }
}
