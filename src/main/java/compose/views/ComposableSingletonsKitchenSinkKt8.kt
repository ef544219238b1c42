package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import compose.components.Link

internal object ComposableSingletonsKitchenSinkKt8 : Function3<RowScope, Composer?, Int, Unit> {
    private val strings: Array<String?>

    init {
        // Unpacks the length-prefixed, XOR-encoded string table
        val decoded = arrayOfNulls<String>(2)
        var count = 0
        val packed = ""
        val packedLength = packed.length
        var chunkLength = '\u000b'
        var pos = -1
        while (true) {
            if (packed.isEmpty()) { decoded.fill(""); break }
            pos++
            decoded[count++] = decode(58, mask(packed.substring(pos, pos + chunkLength.code)))
            pos += chunkLength.code
            if (pos >= packedLength) {
                break
            }
            chunkLength = packed[pos]
        }
        strings = decoded
    }

    @Composable
    override fun invoke(scope: RowScope, composer: Composer?, changed: Int) {
        val flags = ComposableSingletonsKitchenSinkKt.branchFlags()
        if (((changed and 0x51) xor 0x10) != 0 || !composer!!.skipping) {
            Link(strings[1]!!, null, null, {}, false, null, null, null, false, null, composer, 6, 1014)
            if (flags == null) {
                return
            }
        }
        composer!!.skipToGroupEnd()
    }

    private fun mask(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x1f).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val salt = when (index % 7) {
                0 -> 72
                1 -> 122
                2 -> 76
                3 -> 37
                4 -> 108
                5 -> 87
                else -> 31
            }
            chars[index] = (chars[index].code xor (key xor salt)).toChar()
        }
        return String(chars).intern()
    }
}
