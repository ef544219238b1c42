package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback

/** Holds an instance of the [ThemeCallback] instance which should be passed on instance creation. */
class ThemeManagerImpl(settingsManager: SettingsManager) : ThemeManager {

    /**
     * The app theme currently being used is tracked via Compose state so implementing composables
     * are always notified of the change internally.
     */
    private val darkThemeState = mutableStateOf(false)

    /** True if the app is currently using the dark theme. */
    override var isDarkTheme: Boolean
        get() = darkThemeState.value
        private set(value) {
            darkThemeState.value = value
        }

    /** The current user-selected theme, which may be automatic. */
    private var userSelectedTheme: Theme

    /** Used to determine the appropriate theme when [userSelectedTheme] is set to [Theme.Auto]. */
    private var systemIsDark = false

    init {
        // get initial theme on init
        userSelectedTheme = settingsManager.settings.ui.theme
        evaluateTheme()

        settingsManager.settingsChanged { (_, settings) ->
            userSelectedTheme = settings.ui.theme
            evaluateTheme()
        }
    }

    /** Exposes a [ThemeCallback] implementation which may be passed on instantiation. */
    override val nativeThemeCallback = ThemeCallback { systemIsDark ->
        this.systemIsDark = systemIsDark
        evaluateTheme()
    }

    /** Uses a few different inputs to determine the current theme. */
    private fun evaluateTheme() {
        isDarkTheme = when (userSelectedTheme) {
            Theme.Light -> false
            Theme.Dark -> true
            Theme.Auto -> systemIsDark
        }
    }
}
