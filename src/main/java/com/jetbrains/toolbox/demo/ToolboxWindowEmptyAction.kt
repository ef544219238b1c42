/*
 * No-op action for wherever a () -> Unit callback is required.
 */
package com.jetbrains.toolbox.demo

object ToolboxWindowEmptyAction : () -> Unit {

    override fun invoke() {}

}
