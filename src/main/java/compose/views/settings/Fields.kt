/*
 * Names the two settings fields as enum constants; ShellScripts has ordinal 0 and Proxy has
 * ordinal 1.
 */
package compose.views.settings

/** Settings fields that another screen can ask the settings screen to open and scroll to. */
enum class Fields {
    ShellScripts,
    Proxy,
}
