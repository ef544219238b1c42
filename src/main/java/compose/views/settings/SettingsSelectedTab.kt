/*
 * Each invocation creates a new Compose state for the settings tab selection, starting at
 * POSITIONS.LEFT.
 */
package compose.views.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import compose.components.POSITIONS

internal object SettingsSelectedTab : Function0<MutableState<POSITIONS>> {
    override fun invoke(): MutableState<POSITIONS> {
        return mutableStateOf(POSITIONS.LEFT)
    }
}
