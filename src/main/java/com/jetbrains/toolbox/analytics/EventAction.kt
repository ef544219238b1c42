/*
 * Each entry contributes one pair; e.g. Install gives EventAction to Install.
 */
package com.jetbrains.toolbox.analytics

/** What the user did. */
enum class EventAction : EventData {
    Action,
    Cancel,
    ChangeLanguage,
    Close,
    ExpandSection,
    Install,
    Launch,
    Ok,
    Open,
    SearchActivation,
    Switch,
    Uninstall;

    override val values get() = eventValues()
}
