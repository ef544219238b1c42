package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings

/**
 * Disables the proxy in the given settings.
 */
object ProxyDisabler : (SelfSettings) -> Unit {

    override fun invoke(settings: SelfSettings) {
        settings.proxy.type = ProxyType.DISABLED
    }
}
