/*
 * Keeps one index (a DirBlockMap) per directory on disk under storagePath, encoded with kotlinx
 * protobuf, and hands it back for as long as the directory has not changed. register builds an
 * index through createDirBlockMap and writes it into a subfolder named by getPathHash(dir). It
 * also writes the directory path as raw bytes to a second file in that subfolder, so getAllIndexes
 * can map subfolders back to directories. Every read first goes through isBlockMapExists, which
 * deletes an index once anything under its directory is newer, so get and getAllIndexes return
 * only current indexes. File names and error texts come from a companion table of encoded strings
 * that decode unpacks on first use and caches.
 */
package com.jetbrains.rd.platform.codeWithMe.blockmap

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.notExists
import kotlinx.serialization.protobuf.ProtoBuf

/*
  Manages indexes (blockmaps) for folders.
  Index is stored as a protobuf class [DirBlockMap].
 */
class IndexManager(private val storagePath: String) {

    /**
     * Runs once per instance, so every later write under storagePath finds its root folder in
     * place; createDirectories also creates any missing parent folders.
     */
    init {
        // Create a folder to store indexes if doesn't exist
        if (Paths.get(storagePath).notExists()) {
            Files.createDirectories(Paths.get(storagePath))
        }
    }

    /**
     * Returns the stored index when it is still current, and otherwise builds and stores a new
     * one. A stale index file has already been deleted by isBlockMapExists before the rebuild
     * starts. On a hit, get runs the same freshness walk again, so the directory tree is walked
     * twice.
     */
    fun register(dir: String): DirBlockMap {
        if (isBlockMapExists(dir)) return get(dir)
        val path = Paths.get(dir)
        // A missing directory aborts with a RuntimeException whose message puts dir between two
        // decoded fragments, and nothing is written to storage.
        if (path.notExists()) {
            throw RuntimeException(decode(-1137125281, -1137139242, 125867174460677L.toInt()) + dir + decode(-1137125284, -1137123435, 125867174460677L.toInt()))
        }
        val index = createDirBlockMap(dir)
        val indexPath = getPathToIndex(dir)
        // The parent is the per-directory subfolder chosen by getPathToIndex, and it must exist
        // before the index file can be created inside it.
        if (!Files.exists(indexPath.parent)) {
            Files.createDirectories(indexPath.parent)
        }
        if (indexPath.notExists()) {
            Files.createFile(indexPath)
        }
        // With no options, Files.newOutputStream creates or truncates the file, so a rebuilt index
        // fully replaces the old bytes. The write comes after the scan, so the file's modification
        // time is the baseline that isBlockMapExists later compares against. use closes the stream
        // even when encoding or writing throws.
        BufferedOutputStream(Files.newOutputStream(indexPath), DEFAULT_BUFFER_SIZE).use {
            it.write(ProtoBuf.encodeToByteArray(DirBlockMap.serializer(), index))
        }

        // A second file beside the index records which directory owns this subfolder, and
        // getAllIndexes reads it to recover the directory key.
        val folderFile = indexPath.parent.resolve(decode(-1137125290, -1137118637, 125867174460677L.toInt()))
        if (folderFile.notExists()) Files.createFile(folderFile)
        // String.toByteArray defaults to UTF-8, which matches the UTF-8 decoding in getAllIndexes;
        // the key read back later is exactly the dir string passed in here.
        Files.newOutputStream(folderFile).use {
            it.write(dir.toByteArray())
        }

        return index
    }

    /**
     * Registers each dir in list order, and associateWith keeps that order in the result. For a
     * repeated dir, register runs once per occurrence but the map keeps one entry. An exception
     * for any dir stops the loop, and the indexes already written for earlier dirs stay on disk.
     */
    fun register(dirs: List<String>): Map<String, DirBlockMap> {
        return dirs.associateWith { dir ->
            register(dir)
        }
    }

    /**
     * Throws when the index is missing or has just been found stale and deleted. Otherwise it
     * reads the whole file and decodes it with the same serializer that register wrote it with, so
     * the two must stay in step.
     */
    fun get(dir: String): DirBlockMap {
        if (!isBlockMapExists(dir)) throw RuntimeException(decode(-2043554071, -2043576160, 114677878223781L.toInt()) + dir + "")
        val file = getPathToIndex(dir).toFile()
        val indexContent: ByteArray = FileInputStream(file).use {
            it.readAllBytes()
        }
        return ProtoBuf.decodeFromByteArray(DirBlockMap.serializer(), indexContent)
    }

    // List all the blockMaps in storage path: for each entry, read its folder file to obtain a key and
    // load the BlockMap registered for that key, skipping keys whose BlockMap is missing or obsolete
    fun getAllIndexes(): Map<String, DirBlockMap> {
        // File.list returns null when storagePath cannot be listed, and the !! turns that into an
        // exception. Each entry is opened as a subfolder holding the folder file, so an entry
        // without one makes FileInputStream throw. Stale indexes are deleted along the way. If two
        // subfolders record the same folder, toMap keeps the later one.
        return File(storagePath).list()!!.mapNotNull { file: String ->
            String(FileInputStream(File(File(storagePath, file), decode(-1137125290, -1137118637, 125867174460677L.toInt()))).use { it.readAllBytes() }, StandardCharsets.UTF_8).let { folder -> if (isBlockMapExists(folder)) folder to get(folder) else null }
        }.toMap()
    }

    private fun isBlockMapExists(dir: String): Boolean {
        // BlockMap exists if blockMap file exists and nothing in dir was modified after it
        val indexPath = getPathToIndex(dir)
        // No index file means either the directory was never registered or an earlier check
        // already removed its index.
        if (!Files.exists(indexPath)) return false
        // Example: the index file was written at 10:00 and a file under dir was saved at 10:05.
        // That entry is newer, so any stops there, the index is deleted and false is returned. If
        // every entry is at 10:00 or earlier, the index is kept. walkTopDown starts with dir
        // itself, so the directory's own time counts too.
        val blockMapLastModified = Files.getLastModifiedTime(indexPath)
        // Traverse dir recursively: if at least one file or folder were modified later than the blockMap file changed -> blockMap file is obsolete (remove it)
        if (File(dir).walkTopDown().any { file: File ->
                Files.getLastModifiedTime(file.toPath()) > blockMapLastModified
            }) {
            // Because deletion happens inside the check, calling it has a side effect: after a
            // stale result get fails, and register rebuilds from scratch.
            Files.delete(indexPath)
            return false
        }
        return true
    }

    // Return the path of the index file for the given dir
    private fun getPathToIndex(dir: String): Path {
        // Each directory gets its own subfolder under storagePath, named by getPathHash(dir). The
        // index file sits inside it under a fixed decoded name, next to the folder file that
        // register writes.
        val indexDir = Paths.get(storagePath, getPathHash(dir))
        return indexDir.resolve(decode(-1056408375, -1056433981, 138090732083599L.toInt()))
    }

    companion object {
        /**
         * Holds the 27 entries built by the init block below, and decode looks them up by slot.
         */
        private val encodedStrings: Array<String?>
        /**
         * A cache the same size as encodedStrings, filled lazily so each slot is unpacked only
         * once and later calls return the stored interned string.
         */
        private val decodedStrings: Array<String?>

        // Builds the table of encoded strings used by this class
        init {
            // Reads data in chunks. The first chunk length is preset, and the char just after each
            // chunk gives the length of the next one.
            val strings = arrayOfNulls<String>(27)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 11
            var position = -1
            var key = 79
            var lastPass = false
            while (true) {
                position++
                val chars = data.substring(position, position + chunkLength).toCharArray()
                var j = 0
                do {
                    // Each char is XORed with key xor one of seven masks chosen by its position
                    // modulo 7, so the mask pattern repeats every seven chars.
                    val mask = when (j % 7) {
                        0 -> 25
                        1 -> 55
                        2 -> 28
                        3 -> 55
                        4 -> 66
                        5 -> 28
                        else -> 113
                    }
                    chars[j] = (chars[j].code xor (key xor mask)).toChar()
                    j++
                } while (j < chars.size)
                // Entries are stored in the order they are read, and count is the next free slot
                // in strings.
                strings[count++] = String(chars).intern()
                position += chunkLength
                if (position < length) {
                    chunkLength = data[position].code
                    continue
                }
                // When the first data string runs out, a second pass restarts with its own data,
                // starting chunk length and key; lastPass makes the loop stop after that second
                // pass.
                if (lastPass) break
                lastPass = true
                data = ""
                length = data.length
                chunkLength = 15
                position = -1
                key = 56
            }
            encodedStrings = strings
            decodedStrings = arrayOfNulls(27)
        }

        // Decodes (and caches) an entry of the encoded string table
        @JvmStatic
        private fun decode(index: Int, key: Int, salt: Int): String {
            // The slot comes from index, salt and a fixed constant, masked to 16 bits. key does
            // not affect which slot is used, only how the entry is unpacked below.
            val slot = (index xor salt xor 0x255f) and 0xffff
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low 8 bits of the entry's first char pick a shift from this fixed table of
                // 256 values.
                val shift = when (chars[0].code and 255) {
                    0 -> 214
                    1 -> 100
                    2 -> 82
                    3 -> 2
                    4 -> 50
                    5 -> 142
                    6 -> 78
                    7 -> 68
                    8 -> 93
                    9 -> 221
                    10 -> 169
                    11 -> 54
                    12 -> 245
                    13 -> 168
                    14 -> 23
                    15 -> 181
                    16 -> 132
                    17 -> 19
                    18 -> 0
                    19 -> 116
                    20 -> 157
                    21 -> 173
                    22 -> 234
                    23 -> 253
                    24 -> 235
                    25 -> 213
                    26 -> 204
                    27 -> 49
                    28 -> 237
                    29 -> 187
                    30 -> 218
                    31 -> 16
                    32 -> 130
                    33 -> 13
                    34 -> 175
                    35 -> 125
                    36 -> 53
                    37 -> 110
                    38 -> 75
                    39 -> 41
                    40 -> 61
                    41 -> 91
                    42 -> 15
                    43 -> 44
                    44 -> 35
                    45 -> 156
                    46 -> 184
                    47 -> 206
                    48 -> 92
                    49 -> 232
                    50 -> 7
                    51 -> 6
                    52 -> 183
                    53 -> 67
                    54 -> 119
                    55 -> 36
                    56 -> 129
                    57 -> 56
                    58 -> 197
                    59 -> 84
                    60 -> 228
                    61 -> 166
                    62 -> 69
                    63 -> 198
                    64 -> 222
                    65 -> 248
                    66 -> 133
                    67 -> 113
                    68 -> 47
                    69 -> 111
                    70 -> 52
                    71 -> 154
                    72 -> 201
                    73 -> 25
                    74 -> 99
                    75 -> 63
                    76 -> 64
                    77 -> 182
                    78 -> 115
                    79 -> 200
                    80 -> 118
                    81 -> 117
                    82 -> 151
                    83 -> 205
                    84 -> 192
                    85 -> 30
                    86 -> 131
                    87 -> 83
                    88 -> 249
                    89 -> 128
                    90 -> 236
                    91 -> 65
                    92 -> 26
                    93 -> 250
                    94 -> 176
                    95 -> 123
                    96 -> 162
                    97 -> 114
                    98 -> 177
                    99 -> 136
                    100 -> 101
                    101 -> 143
                    102 -> 102
                    103 -> 149
                    104 -> 180
                    105 -> 86
                    106 -> 144
                    107 -> 140
                    108 -> 94
                    109 -> 87
                    110 -> 146
                    111 -> 203
                    112 -> 57
                    113 -> 97
                    114 -> 90
                    115 -> 216
                    116 -> 109
                    117 -> 88
                    118 -> 107
                    119 -> 120
                    120 -> 207
                    121 -> 71
                    122 -> 167
                    123 -> 60
                    124 -> 95
                    125 -> 48
                    126 -> 11
                    127 -> 108
                    128 -> 219
                    129 -> 4
                    130 -> 190
                    131 -> 196
                    132 -> 89
                    133 -> 121
                    134 -> 252
                    135 -> 152
                    136 -> 138
                    137 -> 59
                    138 -> 155
                    139 -> 104
                    140 -> 165
                    141 -> 247
                    142 -> 38
                    143 -> 18
                    144 -> 112
                    145 -> 239
                    146 -> 80
                    147 -> 124
                    148 -> 34
                    149 -> 42
                    150 -> 212
                    151 -> 12
                    152 -> 66
                    153 -> 24
                    154 -> 202
                    155 -> 139
                    156 -> 14
                    157 -> 37
                    158 -> 251
                    159 -> 70
                    160 -> 172
                    161 -> 244
                    162 -> 1
                    163 -> 148
                    164 -> 81
                    165 -> 230
                    166 -> 21
                    167 -> 134
                    168 -> 160
                    169 -> 223
                    170 -> 45
                    171 -> 194
                    172 -> 240
                    173 -> 40
                    174 -> 8
                    175 -> 77
                    176 -> 161
                    177 -> 178
                    178 -> 9
                    179 -> 185
                    180 -> 22
                    181 -> 98
                    182 -> 255
                    183 -> 242
                    184 -> 231
                    185 -> 233
                    186 -> 126
                    187 -> 43
                    188 -> 147
                    189 -> 28
                    190 -> 226
                    191 -> 193
                    192 -> 254
                    193 -> 73
                    194 -> 208
                    195 -> 39
                    196 -> 32
                    197 -> 158
                    198 -> 141
                    199 -> 3
                    200 -> 55
                    201 -> 191
                    202 -> 211
                    203 -> 31
                    204 -> 199
                    205 -> 238
                    206 -> 229
                    207 -> 210
                    208 -> 10
                    209 -> 76
                    210 -> 220
                    211 -> 186
                    212 -> 46
                    213 -> 195
                    214 -> 188
                    215 -> 209
                    216 -> 105
                    217 -> 135
                    218 -> 145
                    219 -> 179
                    220 -> 215
                    221 -> 29
                    222 -> 17
                    223 -> 103
                    224 -> 170
                    225 -> 150
                    226 -> 171
                    227 -> 122
                    228 -> 5
                    229 -> 62
                    230 -> 20
                    231 -> 164
                    232 -> 225
                    233 -> 153
                    234 -> 159
                    235 -> 33
                    236 -> 246
                    237 -> 163
                    238 -> 51
                    239 -> 74
                    240 -> 224
                    241 -> 106
                    242 -> 79
                    243 -> 137
                    244 -> 72
                    245 -> 85
                    246 -> 174
                    247 -> 189
                    248 -> 58
                    249 -> 217
                    250 -> 243
                    251 -> 127
                    252 -> 241
                    253 -> 27
                    254 -> 96
                    else -> 227
                }
                // key xor salt gives two starting bytes: the low byte is used for even positions
                // and the next byte for odd positions. Each is reduced by shift and wrapped back
                // into 0..255. Example: a low byte of 10 with a shift of 20 gives 10 - 20 + 256 =
                // 246.
                val mixed = key xor salt
                var evenKey = (mixed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Each char is XORed with the running key for its parity. That key is then rotated
                // right by three within 8 bits and mixed with the char just produced, so each
                // output char depends on all earlier chars of the same parity.
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // intern makes equal results share one instance, and the cache entry stops later
                // calls for this slot from repeating the work.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
