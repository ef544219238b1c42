/*
 * Renders an image given as a base64 data URL. The decoded bytes are drawn as an SVG painter when
 * their first non-blank char is '<', and as a Skia-decoded bitmap otherwise. A null URL, a URL not
 * of the data-with-base64 form, or an image that fails to load draws an empty Spacer with the same
 * modifier instead. Load failures are logged as warnings with the exception message. Both loaded
 * results are remembered, so decoding does not repeat on every recomposition.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import java.io.ByteArrayInputStream
import java.util.Base64
import org.jetbrains.skia.Image as SkiaImage
import org.tinylog.kotlin.Logger

private val strings = initStrings()

@Composable
@Suppress("MagicNumber")
fun ImageFromDataUrl(
    dataUrl: String?,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    if (dataUrl == null) {
        Spacer(modifier)
        return
    }
    val base64 = base64Data(dataUrl)
    if (base64 == null) {
        Spacer(modifier)
        return
    }

    val data = Base64.getDecoder().decode(base64)

    // SVG is XML text, every bitmap format is binary
    if (data.decodeToString().trimStart().startsWith('<')) {
        val density = LocalDensity.current
        val svgPainter =
            remember(dataUrl, density) {
                runCatching {
                        ByteArrayInputStream(data).use {
                            loadSvgPainter(it, density)
                        }
                    }
                    .onFailure { Logger.warn(strings[0x7] + it.message) }
                    .getOrNull()
            }
        if (svgPainter != null) {
            Image(svgPainter, contentDescription, modifier)
            return
        }
    } else {
        val bitmap =
            remember(dataUrl) {
                runCatching { SkiaImage.makeFromEncoded(data).toComposeImageBitmap() }
                    .onFailure { Logger.warn(strings[0x9] + it.message) }
                    .getOrNull()
            }

        if (bitmap != null) {
            Image(bitmap, contentDescription, modifier)
            return
        }
    }

    // Reached when the remembered painter or bitmap is null, that is, when loading failed.
    Spacer(modifier)
}

/** The data part of a `data:<mime>;base64,<data>` URL; null for any other form. */
private fun base64Data(url: String): String? {
    // The ";base64" marker must end exactly at the comma. For "data:image/png;base64,AAAA", the
    // comma is at 21 and ";base64" starts at 14, so "AAAA" is returned. Without a comma, indexOf
    // gives -1, the start index becomes -8, startsWith is false, and the result is null.
    val comma = url.indexOf(',')
    return if (url.startsWith("data:") && url.startsWith(";base64", comma - 7)) url.substring(comma + 1) else null
}

/**
 * Unpacks the encrypted string table. Each packed blob holds several encrypted strings:
 * the first chunk has a fixed length, every following chunk is preceded by a char giving its length.
 */
@Suppress("NestedBlockDepth")
private fun initStrings(): Array<String> {
    // All ten slots start as non-null empty strings, so any slot that unpack does not fill still
    // reads safely.
    val strings = Array(0xa) { "" }
    var index = 0

    // Writes decoded chunks into consecutive slots from the shared index, so the second call
    // continues right after the first call's entries.
    fun unpack(packed: String, firstLength: Int, key: Int) {
        if (packed.isEmpty()) return
        var chunkLength = firstLength
        var pos = -1
        while (true) {
            pos++
            strings[index++] = decryptString(key, prepareChars(packed.substring(pos, pos + chunkLength)))
            pos += chunkLength
            if (pos >= packed.length) break
            // pos now sits on a length char. The pos++ at the top of the next pass steps over it
            // before the chunk is read.
            chunkLength = packed[pos].code
        }
    }

    unpack("", 24, 1)
    unpack("", 21, 114)
    return strings
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x31).toChar()
    }
    return chars
}

/**
 * Index i is XORed with key xor a mask chosen by i % 7. For example, with key 114, index 0 uses
 * 114 xor 32 = 82.
 */
private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask =
            when (i % 7) {
                0 -> 32
                1 -> 31
                2 -> 97
                3 -> 124
                4 -> 21
                5 -> 72
                else -> 49
            }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
