package compose.views.settings

/** One encoded block of a string table: its text, the length of its first entry and its key. */
internal class EncodedSegment(val text: String, val firstLength: Int, val key: Int)

/**
 * Decodes a table of strings stored as length-prefixed, XOR-masked segments.
 * After the first entry of a segment, each entry is preceded by a char holding its length.
 */
internal fun decodeStringTable(
    size: Int,
    singleCharMask: Int,
    salts: IntArray,
    vararg segments: EncodedSegment,
): Array<String> {
    val table = arrayOfNulls<String>(size)
    var count = 0
    for (segment in segments) {
        var length = segment.firstLength
        var offset = -1
        while (true) {
            if (segment.text.isEmpty()) { table.fill(""); break }
            offset++
            table[count++] = decodeEntry(
                segment.key,
                singleCharMask,
                salts,
                segment.text.substring(offset, offset + length)
            )
            offset += length
            if (offset >= segment.text.length) break
            length = segment.text[offset].code
        }
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

private fun decodeEntry(key: Int, singleCharMask: Int, salts: IntArray, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor salts[index % salts.size])).toChar()
    }
    return String(chars).intern()
}
