/*
 * Declares checking and recording the user's acceptance of the agreement.
 */
package com.jetbrains.toolbox

/** Whether the user agreement has been accepted. */
interface JBPrivacyPolicy {
    fun isAccepted(): Boolean

    suspend fun accept(accepted: Boolean)
}
