/*
 * Holds one connection's settings as a serializable value: a name, an optional title, two URIs, an
 * optional proxy setup, a set of capability tags, a list of peers and an optional client id, port
 * and settings. The companion adds a private table of encoded strings with a parallel cache and a
 * routine that turns one entry into text. It xors the entry with two rolling byte keys, one for
 * even positions and one for odd ones. The result goes into the cache at the same index, and a
 * filled slot is returned without decoding again.
 */
package com.jetbrains.codeWithMe.config

import java.net.URI
import kotlinx.serialization.Serializable

/**
 * Serialized with kotlinx.serialization: the two URI properties go through UriSerializer, and
 * properties with a null default (title, extra, clientId, port, settings) may be left out of the
 * input, while name, both URIs, capabilities and peers must be present. As a data class it gets
 * equality, hashCode and copy over all ten constructor properties, and capabilities is a Set, so
 * repeated tags collapse into one.
 */
@Serializable
data class ConnectionConfig2(
    val name: String,
    val title: String? = null,
    @Serializable(with = UriSerializer::class)
    val primaryUri: URI,
    @Serializable(with = UriSerializer::class)
    val secondaryUri: URI,
    val extra: ProxyConfig? = null,
    val capabilities: Set<Tag>,
    val clientId: String? = null,
    val peers: List<Extra>,
    val port: Int? = null,
    val settings: Settings? = null
) {
    /**
     * Every companion member is private, and decodeString is the routine that reads from strings
     * and writes into decodedStrings.
     */
    companion object {
        /**
         * Encoded entries, 23 slots; the first character of an entry also selects the base key
         * used to decode it.
         */
        private val strings = arrayOfNulls<String>(23)
        /**
         * Cache parallel to strings: a slot stays null until its entry has been decoded, then
         * holds the interned result.
         */
        private val decodedStrings = arrayOfNulls<String>(23)

        private fun unwrap(e: RuntimeException): RuntimeException {
            return e
        }

        // Decodes an entry of the string table once and caches the result.
        private fun decodeString(n: Int, m: Int, k: Int): String {
            // The arguments split their roles: n and k pick the slot, k and m seed the two byte
            // keys, and the entry's own first character picks a base key that is subtracted from
            // both seeds.
            var key: Int
            // The slot depends only on n and k, masked to 16 bits; m plays no part here, so calls
            // that differ only in m return the same cached value.
            val index = 45790.xor(k).xor(n) and 65535
            // Decoding runs only when the slot is empty; a filled slot goes straight to the
            // return.
            if (decodedStrings[index] == null) {
                // toCharArray gives a fresh copy, so decoding in place leaves the stored encoded
                // entry unchanged.
                val chars = strings[index]!!.toCharArray()
                // The base key comes from a fixed 256-way table on the low byte of the first
                // character; the mask keeps the selector in 0..255, so the else branch serves only
                // the selector 255.
                key = when (chars[0].code and 255) {
                    0 -> 190
                    1 -> 76
                    2 -> 165
                    3 -> 183
                    4 -> 155
                    5 -> 230
                    6 -> 187
                    7 -> 94
                    8 -> 13
                    9 -> 167
                    10 -> 93
                    11 -> 61
                    12 -> 72
                    13 -> 181
                    14 -> 253
                    15 -> 80
                    16 -> 99
                    17 -> 43
                    18 -> 67
                    19 -> 146
                    20 -> 38
                    21 -> 127
                    22 -> 18
                    23 -> 236
                    24 -> 176
                    25 -> 142
                    26 -> 124
                    27 -> 157
                    28 -> 251
                    29 -> 53
                    30 -> 203
                    31 -> 45
                    32 -> 204
                    33 -> 106
                    34 -> 225
                    35 -> 164
                    36 -> 195
                    37 -> 192
                    38 -> 112
                    39 -> 247
                    40 -> 158
                    41 -> 120
                    42 -> 107
                    43 -> 205
                    44 -> 47
                    45 -> 7
                    46 -> 62
                    47 -> 178
                    48 -> 232
                    49 -> 92
                    50 -> 246
                    51 -> 123
                    52 -> 39
                    53 -> 213
                    54 -> 255
                    55 -> 241
                    56 -> 208
                    57 -> 51
                    58 -> 27
                    59 -> 233
                    60 -> 65
                    61 -> 224
                    62 -> 168
                    63 -> 41
                    64 -> 202
                    65 -> 121
                    66 -> 12
                    67 -> 237
                    68 -> 97
                    69 -> 15
                    70 -> 90
                    71 -> 244
                    72 -> 9
                    73 -> 131
                    74 -> 136
                    75 -> 52
                    76 -> 46
                    77 -> 130
                    78 -> 240
                    79 -> 144
                    80 -> 222
                    81 -> 85
                    82 -> 211
                    83 -> 68
                    84 -> 128
                    85 -> 234
                    86 -> 25
                    87 -> 150
                    88 -> 218
                    89 -> 29
                    90 -> 73
                    91 -> 10
                    92 -> 217
                    93 -> 250
                    94 -> 101
                    95 -> 89
                    96 -> 223
                    97 -> 24
                    98 -> 54
                    99 -> 2
                    100 -> 186
                    101 -> 133
                    102 -> 87
                    103 -> 50
                    104 -> 55
                    105 -> 169
                    106 -> 66
                    107 -> 11
                    108 -> 235
                    109 -> 20
                    110 -> 77
                    111 -> 143
                    112 -> 245
                    113 -> 26
                    114 -> 109
                    115 -> 0
                    116 -> 151
                    117 -> 166
                    118 -> 210
                    119 -> 30
                    120 -> 81
                    121 -> 57
                    122 -> 154
                    123 -> 161
                    124 -> 149
                    125 -> 252
                    126 -> 21
                    127 -> 147
                    128 -> 171
                    129 -> 141
                    130 -> 170
                    131 -> 152
                    132 -> 22
                    133 -> 243
                    134 -> 117
                    135 -> 105
                    136 -> 17
                    137 -> 132
                    138 -> 148
                    139 -> 139
                    140 -> 180
                    141 -> 175
                    142 -> 215
                    143 -> 100
                    144 -> 110
                    145 -> 70
                    146 -> 238
                    147 -> 125
                    148 -> 200
                    149 -> 179
                    150 -> 162
                    151 -> 231
                    152 -> 71
                    153 -> 69
                    154 -> 122
                    155 -> 191
                    156 -> 119
                    157 -> 140
                    158 -> 40
                    159 -> 172
                    160 -> 104
                    161 -> 82
                    162 -> 189
                    163 -> 194
                    164 -> 91
                    165 -> 188
                    166 -> 185
                    167 -> 134
                    168 -> 207
                    169 -> 160
                    170 -> 16
                    171 -> 156
                    172 -> 221
                    173 -> 28
                    174 -> 63
                    175 -> 193
                    176 -> 219
                    177 -> 23
                    178 -> 34
                    179 -> 49
                    180 -> 216
                    181 -> 145
                    182 -> 254
                    183 -> 118
                    184 -> 8
                    185 -> 44
                    186 -> 4
                    187 -> 115
                    188 -> 138
                    189 -> 242
                    190 -> 198
                    191 -> 129
                    192 -> 197
                    193 -> 56
                    194 -> 228
                    195 -> 31
                    196 -> 226
                    197 -> 184
                    198 -> 59
                    199 -> 84
                    200 -> 48
                    201 -> 114
                    202 -> 159
                    203 -> 74
                    204 -> 79
                    205 -> 199
                    206 -> 111
                    207 -> 174
                    208 -> 75
                    209 -> 102
                    210 -> 220
                    211 -> 58
                    212 -> 201
                    213 -> 78
                    214 -> 37
                    215 -> 108
                    216 -> 182
                    217 -> 33
                    218 -> 19
                    219 -> 196
                    220 -> 137
                    221 -> 32
                    222 -> 3
                    223 -> 113
                    224 -> 98
                    225 -> 103
                    226 -> 5
                    227 -> 126
                    228 -> 212
                    229 -> 229
                    230 -> 135
                    231 -> 88
                    232 -> 96
                    233 -> 95
                    234 -> 209
                    235 -> 177
                    236 -> 163
                    237 -> 35
                    238 -> 153
                    239 -> 239
                    240 -> 42
                    241 -> 206
                    242 -> 116
                    243 -> 214
                    244 -> 227
                    245 -> 248
                    246 -> 249
                    247 -> 173
                    248 -> 14
                    249 -> 60
                    250 -> 1
                    251 -> 36
                    252 -> 83
                    253 -> 6
                    254 -> 64
                    else -> 86
                }
                // Even-position seed: the low byte of k xor m minus the base key, wrapped back
                // into 0..255; for example a low byte of 10 with a base key of 20 gives -10, which
                // becomes 246.
                var k2 = ((k xor m) and 255) - key
                if (k2 < 0) {
                    k2 += 256
                }
                // Odd-position seed: the same, but from the second byte of m xor k, taken by
                // masking to 16 bits and shifting right by 8; for instance 0x1234 yields 0x12,
                // that is 18, before the base key is subtracted.
                var k3 = (((m xor k) and 65535) ushr 8) - key
                if (k3 < 0) {
                    k3 += 256
                }
                // n2 tracks the position while the loop walks chars; each element is read into c
                // before its slot is overwritten, so writing during the loop only touches the
                // current position.
                var n2 = 0
                for (c in chars) {
                    val index2 = n2
                    n2++
                    if (index2 % 2 == 0) {
                        // Even positions xor with k2; the first character, already used to pick
                        // the base key, is decoded as well and stays part of the output.
                        chars[index2] = c.code.xor(k2).toChar()
                        // The key then rolls: an 8-bit rotate left by 5 of the old key, xored with
                        // the character just decoded and masked to a byte, so each output depends
                        // on every earlier character of the same parity.
                        k2 = (k2 shl 5 or (k2 ushr 3) xor chars[index2].code).and(255)
                    } else {
                        // Odd positions mirror the even path with their own key k3, so the two
                        // interleaved halves of the entry roll independently.
                        chars[index2] = c.code.xor(k3).toChar()
                        k3 = (k3 shl 5 or (k3 ushr 3) xor chars[index2].code).and(255)
                    }
                }
                // Interning makes every caller get the same canonical String instance for this
                // text, and storing it fills the cache slot checked above.
                decodedStrings[index] = String(chars).intern()
            }
            // The slot is non-null here because it was either filled by an earlier call or written
            // just above.
            return decodedStrings[index]!!
        }
    }
}
