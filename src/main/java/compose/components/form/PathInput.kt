/*
 * A directory path field whose edits stay local until confirmed. pathState holds the edited text
 * and is reset whenever the caller's path changes. Typing and the folder picker change only
 * pathState; onValueChange is called only by the primary button, with trailing separators removed.
 * The picker link appears only while the edit still matches path, and opens a JFileChooser on
 * Linux, a native folder dialog on Windows, or an AWT FileDialog on macOS. The second button puts
 * path back into pathState.
 */
package compose.components.form

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef
import jewel.LinkButton
import jewel.Button
import jewel.Input
import jewel.getUnit
import java.awt.FileDialog
import java.io.FilenameFilter
import java.io.File
import javax.swing.JFileChooser
import javax.swing.UIManager
import org.tinylog.kotlin.Logger

/**
 * Holds the two button captions, built once when the object is first used.
 */
private object ButtonStrings {
    private val toXorChars: (String) -> CharArray = { str ->
        str.toCharArray().apply {
            if (this.size < 2) {
                // A one-char chunk is first xored with 0x1d on its own.
                this[0] = (this[0].code xor 0x1d).toChar()
            }
        }
    }
    private val decodeString: (Int, CharArray) -> String = { key, value ->
        value.forEachIndexed { index, c ->
            val indexKeyPart = when (index % 7) {
                // The per-position value repeats every seven chars, and each char is xored with
                // key xor that value.
                0 -> 0x77
                1 -> 0x2c
                2 -> 0x26
                3 -> 0x66
                4 -> 0x77
                5 -> 0x2f
                else -> 0x1d
            }
            value[index] = (c.code xor (key xor indexKeyPart)).toChar()
        }
        String(value).intern()
    }

    // Each blob holds length-prefixed chunks; the first chunk's length is given separately.
    val decodedStrings: Array<String> = mutableListOf<String>().apply {
        // Each triple holds a blob, the length of its first chunk and its key. All chunks go into
        // one list in order, so the second blob's chunks follow the first blob's.
        for ((blob, firstLength, key) in listOf(Triple("", 0x16, 88), Triple("", 0x27, 13))) {
            // An empty blob adds five empty entries instead, which keeps the index lookups below
            // in range.
            if (blob.isEmpty()) { repeat(5) { add("") }; continue }
            var index = -1
            var length = firstLength
            while (true) {
                index++
                add(decodeString(key, toXorChars(blob.substring(index, index + length))))
                // Example: a first length of 0x16 (22) reads chars 0 to 21, leaving index at 22,
                // where the next chunk's length char sits.
                index += length
                if (index >= blob.length) break
                length = blob[index].code
            }
        }
    }.toTypedArray()

}

/**
 * Examples: "C:\tools\\" becomes "C:\tools" and "/opt/apps//" becomes "/opt/apps", while a bare
 * "/" becomes the empty string.
 */
internal fun getClearedPath(path: String) = path.trimEnd('/', '\\')

@Composable
fun PathInput(
    path: String,
    onValueChange: (String) -> Unit,
    filePickerLabel: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    description: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current

    // Keyed on path, so a new path from the caller discards any unsaved edit.
    val pathState = remember(path) { mutableStateOf(path) }
    Field(
        description = {
            if (description != null) {
                DescriptionEntry(description)
            }
            if (path == getClearedPath(pathState.value)) {
                // Example: with path "/a", an edit of "/a/" still shows the link. A different
                // folder, whether typed or picked, hides it until the edit is applied or reset.
                DescriptionEntry {
                    val currentWindow = LocalApplicationWindow.current

                    LinkButton(filePickerLabel, onClick = { currentWindow.preventWindowFocusLoss {
                        if (OS.isLinux()) {
                            try {
                                // Switches Swing to the system look and feel before the chooser is
                                // built. A failure is only logged at debug level, and the chooser
                                // opens anyway.
                                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
                            } catch (e: Throwable) {
                                Logger.debug(e)
                            }

                            val jfc = JFileChooser()
                            jfc.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                            // The chooser opens in the caller's path, not in the edited one.
                            jfc.currentDirectory = File(path)

                            val result = jfc.showOpenDialog(currentWindow.window)
                            // The || short-circuits, so selectedFile is read only after approval;
                            // a cancel, or picking the folder already in the edit, leaves
                            // pathState unchanged.
                            if (result != JFileChooser.APPROVE_OPTION || pathState.value == jfc.selectedFile.absolutePath) {
                                return@preventWindowFocusLoss
                            }
                            pathState.value = jfc.selectedFile.absolutePath
                        }

                        if (OS.isWindows()) {
                            // Passes the window handle as the owner and the edited path as the
                            // start folder. The result is compared as a string, so identical text
                            // changes nothing.
                            val newDirectory = NativeInteropWin32.selectFolder(WinDef.HWND(Pointer.createConstant(currentWindow.handle)), WString(pathState.value)).toString()
                            if (newDirectory == pathState.value) {
                                return@preventWindowFocusLoss
                            }
                            pathState.value = newDirectory
                        }

                        if (OS.isMac()) {
                            val fd = FileDialog(currentWindow.window)
                            fd.directory = path
                            fd.filenameFilter = FilenameFilter { dir, name ->
                                File(dir, name).isDirectory
                            }
                            // FileDialog is modal, so this call returns only after the dialog
                            // closes.
                            fd.isVisible = true

                            // file is null when the dialog was cancelled, and then nothing
                            // changes.
                            fd.file?.let {
                                var selectedDirectory = File(fd.directory, fd.file)
                                if (!selectedDirectory.isDirectory) {  // a plain file was picked: use its folder
                                    selectedDirectory = selectedDirectory.parentFile
                                }
                                val newDirectory = selectedDirectory.absolutePath
                                if (newDirectory != pathState.value) {
                                    pathState.value = newDirectory
                                }
                            }
                        }
                    } })
                }
            }
            DescriptionEntry {
                // The only way an edit reaches the caller: the edited path, with trailing
                // separators trimmed, is passed to onValueChange.
                Button(i18n.tr(ButtonStrings.decodedStrings[4]), onClick = { onValueChange(getClearedPath(pathState.value)) }, primary = true)
                Spacer(Modifier.width(getUnit(1)))
                // Puts the caller's path back into the edit without calling onValueChange.
                Button( i18n.tr(ButtonStrings.decodedStrings[3]), onClick = { pathState.value = path } )
            }
        }
    ) {
        Input(
            value = pathState.value,
            onInput = { pathState.value = it },
            modifier = modifier,
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            placeholder = placeholder,
            isError = isErrorValue
        )
    }
}
