/*
 * Builds the set of navigation destinations as a sealed hierarchy of Screen subtypes, each giving
 * a string id, a composable title and a canGoBack flag fixed at construction. Most subtypes own a
 * private strings table, filled once in an init block by a loop that cuts segments out of a source
 * string and XORs each character with a key combined with a seven-step position mask. The id
 * getters and getTitle read fixed indices of that table, and class initialization fills it before
 * either can run. Titles read composition locals, so getTitle only works inside composition.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.Fields

/**
 * canGoBack defaults to true, and only EndUserAgreement and ModalAction pass false. Because the
 * class is sealed, a when over Screen can be exhaustive across the subtypes declared here.
 */
sealed class Screen(val canGoBack: Boolean = true) {
    companion object {
        @JvmStatic
        var lastMessage: String? = null

        /**
         * Runs once when the companion is initialized, after the property initializer. lastMessage
         * therefore starts non-null, though later writes may still set it to null.
         */
        init {
            if (lastMessage == null) {
                lastMessage = ""
            }
        }
    }

    /**
     * Subtypes build id from their class simple name, table entries and constructor arguments, so
     * two instances built from equal arguments get equal ids.
     */
    abstract val id: String

    /**
     * Marked composable so implementations can read composition locals such as LocalI18n and
     * LocalApplicationManager.
     */
    @Composable
    abstract fun getTitle(): String

    /**
     * A singleton, so its strings table is built once, on first access to the object.
     */
    object Main : Screen() {
        /**
         * Holds two entries: index 0 is returned as the title, and index 1 is appended to the id.
         */
        private val strings: Array<String>

        init {
            // decodes the string table
            val strArr = Array(2) { "" }
            // count is the next free slot in strArr. With two slots, a third segment would throw
            // ArrayIndexOutOfBoundsException.
            var count = 0
            // Starts at -1 because each pass increments index before slicing, so the first segment
            // begins at position 0.
            var index = -1
            val charStr = ""
            val len = charStr.length
            // This is the length of the first segment. Each later length is read from a character
            // of the source string itself.
            var size = 4
            // len never changes inside this loop, so the loop only ends through the break once
            // index reaches len.
            while (len > 0) {
                index++
                val str2 = run {
                    // Takes size characters starting at index. If a length character claims more
                    // characters than remain, substring throws StringIndexOutOfBoundsException.
                    val chars = charStr.substring(index, index + size)
                        .toCharArray()
                    // A one-character segment first gets an extra XOR with the value that also
                    // serves as the position-6 mask, and then the general pass runs over it.
                    if (chars.size < 2)
                        chars[0] = (chars[0].code xor 3).toChar()
                    chars
                }
                    .let {
                        // Walks the segment in place, rewriting each char rather than building a
                        // new array.
                        var position = 0
                        while (it.size > position) {
                            // The mask repeats every seven positions, so position 7 reuses the
                            // position-0 value. Each mask is XORed with the fixed key 30 before it
                            // is applied.
                            val mask = when (position % 7) {
                                0 -> 33
                                1 -> 34
                                2 -> 84
                                3 -> 18
                                4 -> 118
                                5 -> 81
                                else -> 3
                            }
                            // XOR is its own inverse, so running the same key and mask sequence
                            // over the output again would restore the input.
                            it[position] = (it[position].code xor (30 xor mask)).toChar()
                            position++
                        }
                        // intern() returns the pooled canonical instance, so equal decoded strings
                        // share one object.
                        String(it).intern()
                    }
                // Entries land in the order they are read, and the id and getTitle indices depend
                // on that order.
                strArr[count++] = str2
                // Worked trace: with size 4 starting at index 0, the segment covers positions 0 to
                // 3. Index then becomes 4, the character at 4 gives the next length, and the next
                // pass's increment moves the slice start to 5.
                index += size
                // This check runs before reading the length character, so charStr[index] never
                // reads past the end.
                if (index >= len)
                    break
                // The length is the raw character code, so a single segment can be up to 65535
                // characters long.
                size = charStr[index].code
            }
            // Assigned once after the loop. Slots the loop did not fill keep the default from the
            // Array constructor.
            strings = strArr
        }

        /**
         * The getter runs on every read and joins the object's simple name, "Main", with entry 1.
         */
        override val id: String
            get() = javaClass.simpleName + strings[1]

        @Composable
        public override fun getTitle(): String {
            // Entry 0 is returned as is, without passing through LocalI18n.
            return strings[0]
        }
    }

    /**
     * scrollToField is null by default and is carried only as data; neither id nor getTitle reads
     * it.
     */
    class Settings(val scrollToField: Fields? = null) : Screen() {
        /**
         * Keeping the table in the companion means all Settings instances share one build, run
         * when the class is first initialized.
         */
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table
                val strArr = Array(2) { "" }
                // count is the next free slot. The two slots bound how many segments can be stored
                // without throwing.
                var count = 0
                var index = -1
                val charStr = ""
                val len = charStr.length
                // The loop matches Main's, but the first segment length is 20 and the key is 110.
                var size = 20
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        // As in the other tables, a one-character segment gets an extra XOR before
                        // the masked pass.
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 57).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 23
                                    1 -> 26
                                    2 -> 9
                                    3 -> 112
                                    4 -> 103
                                    5 -> 31
                                    else -> 57
                                }
                                // Each position's mask from the seven-step cycle is XORed with the
                                // key 110 and then applied to the char.
                                it[position] = (it[position].code xor (110 xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    // The index moves past the segment to the character that holds the next
                    // length.
                    index += size
                    if (index >= len)
                        break
                    size = charStr[index].code
                }
                strings = strArr
            }
        }

        /**
         * Built from the class name and entry 0 only, so Settings screens with different
         * scrollToField values share one id.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0]

        @Composable
        public override fun getTitle(): String {
            // Entry 1 is returned directly as the title, without LocalI18n.
            return strings[1]
        }
    }

    /**
     * Takes no arguments, so every instance has the same id.
     */
    class TestWhatsNew : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(4) { "" }
                var count = 0
                var index = -1
                // charStr and len are var because the second part replaces them once the first
                // part runs out.
                var charStr = ""
                var len = charStr.length
                var size = 19
                // The key is 72 for the first part and switches to 15 for the second, while the
                // seven-step mask cycle stays the same.
                var key = 72
                // Records whether the reload has already happened, so running out of the second
                // source ends the loop instead of reloading again.
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 76).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 62
                                    1 -> 79
                                    2 -> 65
                                    3 -> 59
                                    4 -> 101
                                    5 -> 22
                                    else -> 76
                                }
                                // Uses whichever key is current, so entries from the two parts are
                                // processed with different keys.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    // While the current source has characters left, the next length is read and
                    // the loop continues. Only at the end of a source does control fall through to
                    // the reload or break.
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    // Loads the second source and resets index to -1, size to 19 and the key. The
                    // second part is then read from its start with the same segment layout.
                    charStr = ""
                    len = charStr.length
                    size = 19
                    key = 15
                    index = -1
                    secondPart = true
                }
                // Four slots cover both parts. Entries are numbered in read order, with the first
                // part's entries coming first.
                strings = strArr
            }
        }

        /**
         * The id is the class simple name plus entry 0.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0]

        @Composable
        public override fun getTitle(): String {
            // Passes entry 2 to LocalI18n.current.tr and returns the result as the title.
            return LocalI18n.current.tr(strings[2])
        }
    }

    /**
     * idAndChannel names an installed tool by application id and channel. It drives both the id
     * and the title lookup.
     */
    class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table
                val strArr = Array(2) { "" }
                var count = 0
                var index = -1
                val charStr = ""
                val len = charStr.length
                // Single-part table: the first segment length is 12, and 24 is the key mixed into
                // each position mask.
                var size = 12
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        // A one-character segment gets an extra XOR before the masked pass, as in
                        // the other tables.
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 86).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 7
                                    1 -> 71
                                    2 -> 89
                                    3 -> 87
                                    4 -> 50
                                    5 -> 94
                                    else -> 86
                                }
                                // Each character is XORed with the key 24 combined with its cycle
                                // mask.
                                it[position] = (it[position].code xor (24 xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    // The loop stops once the index reaches the end of the source, before any
                    // length character is read.
                    if (index >= len)
                        break
                    size = charStr[index].code
                }
                strings = strArr
            }

            /**
             * Decoded from one source in a single pass rather than a segmented table. It
             * initializes after the strings init block because companion members initialize in
             * declaration order.
             */
            private val noMatchMessage = run {
                val chars = "".toCharArray()
                // Only a source of exactly one character gets the extra XOR with 89 before the
                // masked pass.
                if (chars.size == 1)
                    chars[0] = (chars[0].code xor 89).toChar()
                chars
            }
                .let {
                    var position = 0
                    while (it.size > position) {
                        val mask = when (position % 7) {
                            0 -> 76
                            1 -> 116
                            2 -> 105
                            3 -> 127
                            4 -> 97
                            5 -> 46
                            else -> 89
                        }
                        // Key 87 is combined with the seven-step mask cycle, the same scheme the
                        // tables use.
                        it[position] = (it[position].code xor (87 xor mask)).toChar()
                        position++
                    }
                    String(it).intern()
                }
        }

        /**
         * Joins application id and channel id with '-', with no class name; for example,
         * application "a" on channel "b" gives "a-b".
         */
        override val id: String
            get() = idAndChannel.applicationId + '-' + idAndChannel.channelId

        @Composable
        public override fun getTitle(): String {
            // Reads the application manager provided nearest in the composition.
            val applicationManager = LocalApplicationManager.current

            // collectAsState subscribes to the state flow, so each new model value recomposes this
            // title.
            val model = applicationManager.state.collectAsState()

            // The name is derived from model.value, and .value reads the current result.
            return derivedStateOf {
                // Scans the local entries in order, and the first entry matching both application
                // type and channel wins.
                for (localEntry in model.value.local) {
                    // Both fields must match, so the same application on another channel does not
                    // count as a hit.
                    if (localEntry.feedItem.applicationType == this.idAndChannel.applicationId && localEntry.channelId == this.idAndChannel.channelId) {
                        val customName = localEntry.settings?.customName
                        // A null or empty custom name falls back to nameAndVersion. For example,
                        // customName "" yields nameAndVersion, while "Work" yields "Work".
                        val name = if (customName == null || customName.isEmpty())
                            localEntry.feedItem.nameAndVersion
                        else
                            customName
                        // The labeled return leaves only the derivedStateOf lambda, not getTitle.
                        return@derivedStateOf name
                    }
                }
                "" // the tool is gone: the router goes back
            }
                .value
        }
    }

    /**
     * Carries an application id and display name for a tool that is offered but not installed.
     */
    class AvailableTool(val applicationId: String, val name: String) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table
                val strArr = Array(3) { "" }
                var count = 0
                var index = -1
                val charStr = ""
                val len = charStr.length
                var size = 10
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 84).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 33
                                    1 -> 18
                                    2 -> 7
                                    3 -> 1
                                    4 -> 70
                                    5 -> 89
                                    else -> 84
                                }
                                // Each character is XORed with the key 7 combined with its cycle
                                // mask.
                                it[position] = (it[position].code xor (7 xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index >= len)
                        break
                    size = charStr[index].code
                }
                strings = strArr
            }
        }

        /**
         * Class name, entry 0, applicationId, a space and name are joined, so both constructor
         * arguments make the id distinct.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0] + this.applicationId + ' ' + this.name

        @Composable
        public override fun getTitle(): String = this.name
    }

    /**
     * Keyed by application id and name like AvailableTool, but its different class name keeps the
     * ids apart.
     */
    class ToolVersions(val applicationId: String, val name: String) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(6) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 28
                var key = 79
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 5).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 36
                                    1 -> 73
                                    2 -> 108
                                    3 -> 74
                                    4 -> 67
                                    5 -> 72
                                    else -> 5
                                }
                                // The key switches between parts, while the mask cycle stays
                                // fixed.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    // The reload resets the segment length and key before reading the second
                    // source from its start.
                    size = 12
                    key = 27
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * Uses entry 4 between the class name and applicationId, then a space and the name.
         */
        override val id: String
            get() = javaClass.simpleName + strings[4] + this.applicationId + ' ' + this.name

        @Composable
        public override fun getTitle(): String {
            // Calls tra with entry 2 and a pair mapping entry 3 to the tool name, so the name is
            // supplied alongside the key.
            return LocalI18n.current.tra(
                strings[2],
                strings[3] to this.name
            )
        }
    }

    /**
     * Singleton whose four-entry table is read from two parts: first length 28 with key 70, then
     * length 25 with key 24.
     */
    object ThirdParty : Screen() {
        private val strings: Array<String>

        init {
            // decodes the string table, stored in two parts with separate keys
            val strArr = Array(4) { "" }
            var count = 0
            var index = -1
            var charStr = ""
            var len = charStr.length
            var size = 28
            var key = 70
            var secondPart = false
            while (len > 0) {
                index++
                val str2 = run {
                    val chars = charStr.substring(index, index + size)
                        .toCharArray()
                    if (chars.size < 2)
                        chars[0] = (chars[0].code xor 111).toChar()
                    chars
                }
                    .let {
                        var position = 0
                        while (it.size > position) {
                            val mask = when (position % 7) {
                                0 -> 11
                                1 -> 120
                                2 -> 92
                                3 -> 123
                                4 -> 93
                                5 -> 111
                                else -> 111
                            }
                            // Applies the current part's key combined with the cycle mask.
                            it[position] = (it[position].code xor (key xor mask)).toChar()
                            position++
                        }
                        String(it).intern()
                    }
                strArr[count++] = str2
                index += size
                if (index < len) {
                    size = charStr[index].code
                    continue
                }
                if (secondPart)
                    break
                charStr = ""
                len = charStr.length
                // Second-part settings take effect only after the first source runs out.
                size = 25
                key = 24
                index = -1
                secondPart = true
            }
            strings = strArr
        }

        /**
         * The id is the object's simple name followed by entry 1.
         */
        override val id: String
            get() = javaClass.simpleName + strings[1]

        @Composable
        public override fun getTitle(): String {
            // Passes entry 2 to LocalI18n.current.tr and returns the result.
            return LocalI18n.current.tr(strings[2])
        }
    }

    /**
     * Singleton with a two-entry, single-part table whose first segment length is 12 and key is
     * 44.
     */
    object KitchenSink : Screen() {
        private val strings: Array<String>

        init {
            // decodes the string table
            val strArr = Array(2) { "" }
            var count = 0
            var index = -1
            val charStr = ""
            val len = charStr.length
            var size = 12
            while (len > 0) {
                index++
                val str2 = run {
                    val chars = charStr.substring(index, index + size)
                        .toCharArray()
                    if (chars.size < 2)
                        chars[0] = (chars[0].code xor 26).toChar()
                    chars
                }
                    .let {
                        var position = 0
                        while (it.size > position) {
                            val mask = when (position % 7) {
                                0 -> 43
                                1 -> 118
                                2 -> 46
                                3 -> 29
                                4 -> 3
                                5 -> 99
                                else -> 26
                            }
                            // Each character is XORed with the key 44 combined with its cycle
                            // mask.
                            it[position] = (it[position].code xor (44 xor mask)).toChar()
                            position++
                        }
                        String(it).intern()
                    }
                strArr[count++] = str2
                index += size
                if (index >= len)
                    break
                size = charStr[index].code
            }
            strings = strArr
        }

        /**
         * The id is the simple name plus entry 0.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0]

        @Composable
        public override fun getTitle(): String {
            // Entry 1 is returned directly, without LocalI18n.
            return strings[1]
        }
    }

    /**
     * Passes false for canGoBack, one of only two subtypes that do.
     */
    object EndUserAgreement : Screen(false) {
        private val strings: Array<String>

        init {
            // decodes the string table
            val strArr = Array(2) { "" }
            var count = 0
            var index = -1
            val charStr = ""
            val len = charStr.length
            // Single-part table with first segment length 24 and key 89.
            var size = 24
            while (len > 0) {
                index++
                val str2 = run {
                    val chars = charStr.substring(index, index + size)
                        .toCharArray()
                    if (chars.size < 2)
                        chars[0] = (chars[0].code xor 65).toChar()
                    chars
                }
                    .let {
                        var position = 0
                        while (it.size > position) {
                            val mask = when (position % 7) {
                                0 -> 46
                                1 -> 16
                                2 -> 55
                                3 -> 116
                                4 -> 31
                                5 -> 98
                                else -> 65
                            }
                            // Each character is XORed with the key 89 combined with its cycle
                            // mask.
                            it[position] = (it[position].code xor (89 xor mask)).toChar()
                            position++
                        }
                        String(it).intern()
                    }
                strArr[count++] = str2
                index += size
                if (index >= len)
                    break
                size = charStr[index].code
            }
            strings = strArr
        }

        /**
         * The id is the simple name plus entry 0.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0]

        @Composable
        public override fun getTitle(): String {
            // Entry 1 is returned directly as the title.
            return strings[1]
        }
    }

    /**
     * Wraps a ToolAndItem, and its id reads the item's full name, version and build.
     */
    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(5) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 22
                var key = 104
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 21).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 61
                                    1 -> 19
                                    2 -> 79
                                    3 -> 127
                                    4 -> 48
                                    5 -> 78
                                    else -> 21
                                }
                                // The key in effect depends on which part is being read.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 28
                    key = 68
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * Including presentableFullNameAndVersionAndBuild gives each build of an item its own id.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0] + this.toolAndItem.item.presentableFullNameAndVersionAndBuild

        @Composable
        public override fun getTitle(): String {
            // Passes entry 2 to LocalI18n.current.tr.
            return LocalI18n.current.tr(strings[2])
        }
    }

    /**
     * Built from a RemoteFeedItem, whose full name, version and build make up part of the id.
     */
    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(5) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 31
                var key = 47
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 43).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 73
                                    1 -> 110
                                    2 -> 37
                                    3 -> 29
                                    4 -> 56
                                    5 -> 115
                                    else -> 43
                                }
                                // Each character is XORed with the current key combined with its
                                // cycle mask.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 7
                    key = 20
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * Entry 4 separates the class name from the feed item's name, version and build.
         */
        override val id: String
            get() = javaClass.simpleName + strings[4] + feedItem.presentableFullNameAndVersionAndBuild

        @Composable
        public override fun getTitle(): String {
            // Passes entry 3 to LocalI18n.current.tr.
            return LocalI18n.current.tr(strings[3])
        }
    }

    /**
     * Holds a tool version plus the application id and channel of the installed copy it belongs
     * to.
     */
    class WhatsNewInInstalledTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationIdAndChannel: ApplicationIdAndChannel
    ) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(7) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 23
                var key = 36
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 28).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 109
                                    1 -> 84
                                    2 -> 123
                                    3 -> 101
                                    4 -> 123
                                    5 -> 121
                                    else -> 28
                                }
                                // Each character is XORed with the current key combined with its
                                // cycle mask.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 24
                    key = 119
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * Made of entry 5, nameAndVersion, entry 3 and build. applicationIdAndChannel is not part
         * of it, so the same version on two channels yields one id.
         */
        override val id: String
            get() = javaClass.simpleName + strings[5] + toolVersion.nameAndVersion + strings[3] + toolVersion.build

        @Composable
        public override fun getTitle(): String {
            // Calls tra with entry 2 and a pair mapping entry 4 to the version's nameAndVersion.
            return LocalI18n.current.tra(
                strings[2],
                strings[4] to toolVersion.nameAndVersion
            )
        }
    }

    /**
     * Like WhatsNewInInstalledTool, but it holds a plain application id, and its different class
     * name gives a distinct id for the same version.
     */
    class WhatsNewInAvailableTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationId: String
    ) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(7) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 24
                var key = 90
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 108).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 123
                                    1 -> 41
                                    2 -> 68
                                    3 -> 5
                                    4 -> 6
                                    5 -> 54
                                    else -> 108
                                }
                                // Each character is XORed with the current key combined with its
                                // cycle mask.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 13
                    key = 77
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * Made of entry 0, nameAndVersion, entry 6 and build. applicationId is not included.
         */
        override val id: String
            get() = javaClass.simpleName + strings[0] + toolVersion.nameAndVersion + strings[6] + toolVersion.build

        @Composable
        public override fun getTitle(): String {
            // Calls tra with entry 1 and a pair mapping entry 3 to nameAndVersion.
            return LocalI18n.current.tra(
                strings[1],
                strings[3] to toolVersion.nameAndVersion
            )
        }
    }

    /**
     * Keyed by an UpdateInfo, whose nameAndVersion appears in both the id and the title.
     */
    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(5) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 10
                var key = 63
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 101).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 15
                                    1 -> 81
                                    2 -> 14
                                    3 -> 64
                                    4 -> 5
                                    5 -> 74
                                    else -> 101
                                }
                                // Each character is XORed with the current key combined with its
                                // cycle mask.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 28
                    key = 117
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * The id is the class name, entry 2 and nameAndVersion. Two instances for the same update
         * therefore compare equal by id.
         */
        override val id: String
            get() = javaClass.simpleName + strings[2] + updateInfo.nameAndVersion

        @Composable
        public override fun getTitle(): String {
            // Calls tra with entry 1 and a pair mapping entry 4 to nameAndVersion.
            return LocalI18n.current.tra(
                strings[1],
                strings[4] to updateInfo.nameAndVersion
            )
        }
    }

    /**
     * Has the same id layout as WhatsNewInApp, but its different simple name keeps the ids apart
     * for the same UpdateInfo.
     */
    class WhatsNewInCurrentApp(val updateInfo: UpdateInfo) : Screen() {
        companion object {
            private val strings: Array<String>

            init {
                // decodes the string table, stored in two parts with separate keys
                val strArr = Array(5) { "" }
                var count = 0
                var index = -1
                var charStr = ""
                var len = charStr.length
                var size = 10
                var key = 31
                var secondPart = false
                while (len > 0) {
                    index++
                    val str2 = run {
                        val chars = charStr.substring(index, index + size)
                            .toCharArray()
                        if (chars.size < 2)
                            chars[0] = (chars[0].code xor 126).toChar()
                        chars
                    }
                        .let {
                            var position = 0
                            while (it.size > position) {
                                val mask = when (position % 7) {
                                    0 -> 100
                                    1 -> 95
                                    2 -> 76
                                    3 -> 41
                                    4 -> 28
                                    5 -> 31
                                    else -> 126
                                }
                                // Each character is XORed with the current key combined with its
                                // cycle mask.
                                it[position] = (it[position].code xor (key xor mask)).toChar()
                                position++
                            }
                            String(it).intern()
                        }
                    strArr[count++] = str2
                    index += size
                    if (index < len) {
                        size = charStr[index].code
                        continue
                    }
                    if (secondPart)
                        break
                    charStr = ""
                    len = charStr.length
                    size = 25
                    key = 15
                    index = -1
                    secondPart = true
                }
                strings = strArr
            }
        }

        /**
         * The id is the class name, entry 2 and nameAndVersion.
         */
        override val id: String
            get() = javaClass.simpleName + strings[2] + updateInfo.nameAndVersion

        @Composable
        public override fun getTitle(): String {
            // Calls tra with entry 3 and a pair mapping entry 4 to nameAndVersion.
            return LocalI18n.current.tra(
                strings[3],
                strings[4] to updateInfo.nameAndVersion
            )
        }
    }

    /**
     * Passes false for canGoBack, and the message text serves as its identity.
     */
    class ModalAction(val message: String) : Screen(false) {
        companion object {
            /**
             * Decoded in one pass from a single source, with no segmenting.
             */
            private val messageName = run {
                val chars = "".toCharArray()
                // Only a one-character source gets the extra XOR with 123 before the masked pass.
                if (chars.size == 1)
                    chars[0] = (chars[0].code xor 123).toChar()
                chars
            }
                .let {
                    var position = 0
                    while (it.size > position) {
                        val mask = when (position % 7) {
                            0 -> 90
                            1 -> 96
                            2 -> 5
                            3 -> 50
                            4 -> 66
                            5 -> 4
                            else -> 123
                        }
                        // Each character is XORed with the key 126 combined with its cycle mask.
                        it[position] = (it[position].code xor (126 xor mask)).toChar()
                        position++
                    }
                    String(it).intern()
                }
        }

        /**
         * The id is the message itself with no class prefix, so two ModalActions with equal text
         * share an id.
         */
        override val id: String
            get() = this.message

        @Composable
        public override fun getTitle(): String {
            // Always returns an empty title, whatever the message.
            return ""
        }
    }
}
