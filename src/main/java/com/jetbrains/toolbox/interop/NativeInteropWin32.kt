/*
 * Opens the Windows folder picker through shell32 via JNA. selectFolder fills a BrowseInfo
 * structure and lets SHBrowseForFolderW show the dialog. It then turns the returned item list into
 * a path with SHGetPathFromIDListW and frees the list. Shell32 binds those two wide-character
 * functions with the stdcall convention.
 */
package com.jetbrains.toolbox.interop

import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.WString
import com.sun.jna.platform.win32.Ole32
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.win32.StdCallLibrary

/** Windows shell calls; Windows only, loaded on first use. */
object NativeInteropWin32 {
    private val shell32 by lazy { Native.load("shell32", Shell32::class.java) }

    /** Shows the folder picker over [owner]; returns the chosen folder, or [initial] when cancelled. */
    fun selectFolder(owner: WinDef.HWND, initial: WString): WString {
        val info = BrowseInfo().apply {
            hwndOwner = owner
            // A display-name buffer of MAX_PATH wide characters; with 2-byte WCHARs, 260 × 2 = 520
            // bytes.
            pszDisplayName = Memory(Native.WCHAR_SIZE * WinDef.MAX_PATH.toLong())
            ulFlags = 0x41 // BIF_RETURNONLYFSDIRS | BIF_NEWDIALOGSTYLE
        }
        val idList = shell32.SHBrowseForFolderW(info) ?: return initial
        val path = CharArray(WinDef.MAX_PATH)
        val found = shell32.SHGetPathFromIDListW(idList, path)
        Ole32.INSTANCE.CoTaskMemFree(idList)
        // Native.toString stops at the first NUL. A false result means the item has no file-system
        // path, so [initial] is returned.
        return if (found) WString(Native.toString(path)) else initial
    }

    @Suppress("FunctionName")
    internal interface Shell32 : StdCallLibrary {
        fun SHBrowseForFolderW(info: BrowseInfo): Pointer?

        fun SHGetPathFromIDListW(idList: Pointer, path: CharArray): Boolean
    }

    /**
     * JNA lays the fields out in this order, and it must match the native structure.
     */
    @Structure.FieldOrder("hwndOwner", "pidlRoot", "pszDisplayName", "lpszTitle", "ulFlags", "lpfn", "lParam", "iImage")
    class BrowseInfo : Structure() {
        @JvmField var hwndOwner: WinDef.HWND? = null
        @JvmField var pidlRoot: Pointer? = null
        @JvmField var pszDisplayName: Pointer? = null
        @JvmField var lpszTitle: WString? = null
        @JvmField var ulFlags: Int = 0
        @JvmField var lpfn: Pointer? = null
        @JvmField var lParam: Pointer? = null
        @JvmField var iImage: Int = 0
    }
}
