/*
 * Puts the tool start scripts in the data folder's scripts subfolder; it never returns null.
 */
package com.jetbrains.toolbox

import java.io.File

/** Where the shell scripts that start the tools go by default. */
class OSShellLaunchersPathResolver {
    fun resolveShellLinksTargetFolder(): String? = File(StandardPaths.getAppLocalDataLocation(), "scripts").path
}
