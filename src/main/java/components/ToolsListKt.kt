package components

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.IntSize
import jewel.unit

private var decryptionKey: String? = null

// Decoded string table, filled from two encoded blocks read chunk by chunk
private val strings: Array<String?> = run {
    val decoded = arrayOfNulls<String>(68)
    var count = 0
    var encoded = ""
    var length = ""
        .length
    var chunkLength = '\r'.code
    var index = -1
    updateDecryptionKey("")
    while (true) {
        index++
        decoded[count++] = decodeString(39, decodeChars(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
            chunkLength = encoded[index].code
        } else {
            break
        }
    }
    encoded = ""
    length = "".length
    chunkLength = '\u0005'.code
    index = -1
    while (true) {
        index++
        decoded[count++] = decodeString(49, decodeChars(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        if (index < length) {
            chunkLength = encoded[index].code
        } else {
            break
        }
    }
    decoded
}

val LocalViewportSize: ProvidableCompositionLocal<IntSize> = compositionLocalOf { IntSize.Zero }

val LocalViewportScrollState: ProvidableCompositionLocal<ScrollState> = compositionLocalOf { ScrollState(0) }

val DEFAULT_TOOL_ICON_SIZE = 6.unit
