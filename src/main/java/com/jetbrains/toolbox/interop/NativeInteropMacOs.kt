/*
 * Calls AppKit by sending Objective-C messages through JNA. send looks up the selector by name and
 * passes the receiver, selector and arguments to objc_msgSend, and objcClass finds a class by
 * name. The objc library loads on first use.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

/** AppKit calls through the Objective-C runtime; macOS only, loaded on first use. */
object NativeInteropMacOs {
    private val objc by lazy { NativeLibrary.getInstance("objc") }

    /** Brings the app to the front even when another app is active. */
    fun allowActivation() {
        send(send(objcClass("NSApplication"), "sharedApplication"), "activateIgnoringOtherApps:", true)
    }

    /** Hides the title bar of the window [handle] and lets the content fill it. */
    fun removeTitlebar(handle: Long) {
        val window = Pointer(handle)
        send(window, "setTitlebarAppearsTransparent:", true)
        send(window, "setTitleVisibility:", 1L) // NSWindowTitleHidden
        // The returned pointer's numeric value is the window's current style mask.
        val styleMask = Pointer.nativeValue(send(window, "styleMask"))
        // Keeps the existing style bits and adds bit 15; for example, a mask of 15 becomes 15 or
        // 32768 = 32783.
        send(window, "setStyleMask:", styleMask or (1L shl 15)) // NSWindowStyleMaskFullSizeContentView
    }

    private fun objcClass(name: String): Pointer? = objc.getFunction("objc_getClass").invokePointer(arrayOf(name))

    private fun send(receiver: Pointer?, selector: String, vararg args: Any): Pointer? {
        val sel = objc.getFunction("sel_registerName").invokePointer(arrayOf(selector))
        return objc.getFunction("objc_msgSend").invokePointer(arrayOf(receiver, sel, *args))
    }
}
