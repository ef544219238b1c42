/*
 * Renders an inline image from encoded bytes in Compose. Each call of invoke probes the bytes with
 * a Skia codec. When they hold more than one frame, it hands a fresh codec and per-axis scale
 * factors to GifAnimation, sized to the given dp dimensions. Otherwise it draws the
 * already-decoded Skia image as a Compose bitmap. The density turns the dp sizes into pixels for
 * the scale.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Density

import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image as SkiaImage

internal class InlineImageContent(val url: String, val density: Density, val image: SkiaImage, val actualWidth: Dp, val actualHeight: Dp, val data: ByteArray) {

    @Composable
    operator fun invoke(alternateText: String) {
        // A codec is built from the raw bytes on every recomposition just to read frameCount, and
        // more than one frame takes the animated path.
        if (Codec.makeFromData(Data.makeFromBytes(data)).frameCount > 1) {
            // Scale maps the image's pixel size onto the target size in pixels: for example,
            // 100.dp at density 2 is 200px, and an image 50px wide gives sx = 4.
            val sx = with(density) { actualWidth.toPx() } / image.width
            val sy = with(density) { actualHeight.toPx() } / image.height
            // GifAnimation gets its own codec built from the same bytes, not the one used for the
            // frame check.
            GifAnimation(
                codec = Codec.makeFromData(Data.makeFromBytes(data)),
                sx,
                sy,
                modifier = Modifier.size(actualWidth, actualHeight)
            )
        } else {
            // The single-frame path has no size modifier and uses alternateText as the
            // accessibility description.
            Image(
                bitmap = image.toComposeImageBitmap(),
                contentDescription = alternateText
            )
        }
    }

    private companion object {
        // Encoded string table, decoded once on class load
        private val strings: Array<String?> = decodeStrings()

        private fun decodeStrings(): Array<String?> {
            val result = arrayOfNulls<String>(3)
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 3
            var position = -1
            if (length == 0) return Array(3) { "" }
            while (true) {
                position++
                result[index++] = decode(102, toChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = encoded[position].code
            }
            return result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x62).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 85
                    1 -> 72
                    2 -> 75
                    3 -> 85
                    4 -> 84
                    5 -> 125
                    else -> 98
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
