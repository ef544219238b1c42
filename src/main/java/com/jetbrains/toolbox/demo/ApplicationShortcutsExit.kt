/*
 * Shortcut action that ends the JVM process with exit status 0.
 */
package com.jetbrains.toolbox.demo

import kotlin.system.exitProcess

object ApplicationShortcutsExit : () -> Unit {

    override fun invoke() {
        exitProcess(0)
    }

}
