package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

/**
 * A utility object responsible for validating forwarded ports according to their configurations.
 *
 * The primary entry point is [validatePort], which delegates to specific validation routines
 * based on the type of port being processed. Some checks are common to both direct and reversed
 * ports and are therefore implemented in shared helper functions.
 *
 * This validator performs the following checks:
 * - Port number is within the valid range.
 * - Port is not already forwarded (direct or reversed) for the target or counterpart number.
 * - No cyclic forwarding scenarios exist (e.g., direct <-> reversed loops).
 */
object ForwardedPortValidator {
  // masked string table and the cache of its decoded entries
  private val encodedStrings: Array<String?> = readStringTable()
  private val decodedStrings = arrayOfNulls<String>(8)
  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  /**
   * Validates a newly added [port] against a list of [ports].
   *
   * Each port configuration type has a dedicated validation routine:
   * - [isPerClientDirectForwardedPort] and [isGlobalForwardedPort] → [validateDirectPort]
   * - [isPerClientReversedForwardedPort] → [validateReversePort]
   * - [isExposedPort] → [validateExposedPort]
   *
   * If validation errors are found, a corresponding [PortForwardingResult] describing the specific error is returned.
   * Otherwise, `null` indicates the port is valid.
   *
   * @param ports The existing list of forwarded ports to compare against.
   * @param port The newly added port to validate.
   * @return A [PortForwardingResult] describing a validation error, or `null` if valid.
   * @throws IllegalStateException If a [port] has an unknown configuration type.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val configuration = port.configuration
    return when {
      isGlobalForwardedPort(configuration) -> {
        validateDirectPort(ports, port)
      }
      isPerClientDirectForwardedPort(configuration) -> {
        validateDirectPort(ports, port)
      }
      isPerClientReversedForwardedPort(configuration) -> {
        validateReversePort(ports, port)
      }
      isExposedPort(configuration) -> {
        validateExposedPort(port)
      }
      else -> {
        error(decryptString(771871230 - 25738, 771871230 - 23468, 6561938192318L.toInt()) + configuration::class.simpleName)
      }
    }.also {
      logger.debug { decryptString(771871230 - 25737, -771871230 + 53443, 6561938192318L.toInt()) + it }
    }
  }

  /**
   * Validates that the given [portNumber] falls within the permitted range
   * defined in [PortForwardingConfiguration.validPortsRange].
   *
   * @param portNumber The port number to check.
   * @return A [PortForwardingResult.PortOutOfValidRange] if out of range, or `null` if valid.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    if (portNumber in PortForwardingConfiguration.validPortsRange) return null

    return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
  }

  /**
   * Validates a direct or global forwarded [forwardedPort] in the context of the existing [ports].
   *
   * 1. Validates the first port [forwardedPort] is of direct type, and in the correct range.
   * 2. Ensures the port's target number is not already an active forwarding target.
   * 3. Checks if a reverse-forward using this target number as a source would
   *    create a cyclic forwarding scenario.
   *
   * @param ports The current list of forwarded ports.
   * @param forwardedPort A direct or global port.
   * @return An error if the port is invalid or cyclic, or `null` if valid.
   * @throws IllegalArgumentException If the port is neither a global nor a per-client direct port.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.let {
          isGlobalForwardedPort(it)
          || isPerClientDirectForwardedPort(it)
        }
    ) { decryptString(-597023850 + 32552, -597023850 + 41551, 88339484342386L.toInt()) + forwardedPort.configuration.javaClass.simpleName }

    val targetPortNumber = forwardedPort.targetPortNumber

    validatePortInRange(targetPortNumber)?.let { return it }

    if (ForwardedPortsFilter.filterBackendForwardedPorts(ports, targetPortNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(targetPortNumber)
    }

    if (isBackendCyclicForwarding(ports, targetPortNumber)) {
      return PortForwardingResult.CyclicForwardingError(targetPortNumber)
    }

    return null
  }

  /**
   * Validates a reversed forwarded [forwardedPort] against the current [ports].
   *
   * 1. Validates the first port [forwardedPort] is of reversed type, and in the correct range.
   * 2. Validates that the port is not already used as a direct forward source or as a reverse-forwarded target.
   * 3. Validates that using port's target number as a direct forward target does not create a cycle.
   *
   * @param ports The current list of forwarded ports.
   * @param forwardedPort A reverse port.
   * @return An error if the port is invalid or cyclic, or `null` if valid.
   * @throws IllegalArgumentException If the port is not a per-client reversed port.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.let { isPerClientReversedForwardedPort(it) }) {
      decryptString(-901892670 + 34752, 901892670 - 41267, 140626721072975L.toInt()) + forwardedPort.configuration.javaClass.simpleName
    }

    val targetPortNumber = forwardedPort.targetPortNumber

    validatePortInRange(targetPortNumber)?.let { return it }

    if (ForwardedPortsFilter.filterFrontendForwardedPorts(ports, targetPortNumber).isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(targetPortNumber)
    }

    if (isFrontendCyclicForwarding(ports, targetPortNumber)) {
      return PortForwardingResult.CyclicForwardingError(targetPortNumber)
    }

    return null
  }

  /**
   * Validates an exposed forwarded [forwardedPort].
   *
   * 1. Validates the first port [forwardedPort] is of exposed type, and in the correct range.
   *
   * @param forwardedPort An exposed port.
   * @return An error if the port is out of the valid range, or `null` if valid.
   * @throws IllegalArgumentException If the port is not an exposed port.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.let { isExposedPort(it) }) {
      decryptString(-1674812460 - 44956, 1674812460 + 53022, 4279462293238L.toInt()) + forwardedPort.configuration::class.simpleName
    }

    return validatePortInRange(forwardedPort.targetPortNumber)
  }

  /**
   * Determines whether adding a forwarding for [portNumber] would create a cyclic flow, given the [ports] configuration.
   *
   * Checks both [isBackendCyclicForwarding] and [isFrontendCyclicForwarding].
   *
   * @param ports The current forwarding configuration.
   * @param portNumber The port number to test for cyclic forwarding.
   * @return `true` if adding a forwarding with [portNumber] would cause cyclic forwarding; `false` otherwise.
   */
  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    return isBackendCyclicForwarding(ports, portNumber) || isFrontendCyclicForwarding(ports, portNumber)
  }

  /**
   * Determines whether adding a direct forwarding for [portNumber] would create a cyclic flow, given the [ports] configuration.
   *
   * 1. Finds ports that would be used by this direct forwarding (where this port would be frontend (source)).
   * 2. Finds reversed ports where this port would be the backend target.
   * 3. For each combination, checks if these point to the same port numbers.
   *
   * @param ports The current forwarding configuration.
   * @param portNumber The port number to check for cyclical forwarding.
   * @return `true` if a cyclic path is detected; `false` otherwise.
   */
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val usedDirectPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (usedDirectPorts.isEmpty()) {
      return false
    }

    val portMatchingReversed = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (portMatchingReversed.isEmpty()) {
      return false
    }

    for (direct in usedDirectPorts) {
      for (reversed in portMatchingReversed) {
        if (isPortsCauseCyclicForwarding(direct, reversed)) return true
      }
    }

    // no source backend configuration equal to checked port
    return false
  }

  /**
   * Determines whether adding a reversed forwarding for [portNumber] would create a cyclic flow, given the [ports] configuration.
   *
   * 1. Finds ports that would be used by this reversed forwarding (where this port would be backend).
   * 2. Finds direct ports where this port would be the frontend source.
   * 3. For each combination, checks if these point to the same port numbers.
   *
   * @param ports The current forwarding configuration.
   * @param portNumber The port number to check for cyclical forwarding.
   * @return `true` if a cyclic path is detected; `false` otherwise.
   */
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directPortsMatchingReversed = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (directPortsMatchingReversed.isEmpty()) {
      return false
    }

    val targetReversePorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (targetReversePorts.isEmpty()) {
      return false
    }

    for (direct in directPortsMatchingReversed) {
      for (reversed in targetReversePorts) {
        if (isPortsCauseCyclicForwarding(direct, reversed)) return true
      }
    }

    // there are no frontend reverse port [portNumber] for checked backend port
    return false
  }

  /**
   * Checks if a direct forwarding and a reversed forwarding would form a cyclic path.
   *
   * @param directPort The candidate direct forwarded port.
   * @param reversePort The candidate reversed forwarded port.
   * @return `true` if each port's target port number is the other's counterpart port number, which is a cyclic flow; `false` otherwise.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    // the reversed port does not lead to the direct port's target so there is no cyclic
    if (directPort.targetPortNumber != reversePort.counterpartPortNumber) {
      return false
    }

    // the reversed port leads to the direct port's target: the ports form a cycle when it starts where the direct port leads
    return directPort.counterpartPortNumber == reversePort.targetPortNumber
  }

  /**
   * Builds the masked string table from two blobs of chunks; every chunk after the first
   * in a blob is preceded by a char holding its length.
   */
  private fun readStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(8)
    val count = readMaskedChunks("", 5, 18, table, 0)
    readMaskedChunks("", 67, 32, table, count)
    return table
  }

  private fun readMaskedChunks(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    var count = start
    var offset = 0
    var length = firstLength
    while (true) {
      val chars = blob.substring(offset, offset + length).toCharArray()
      for (position in chars.indices) {
        chars[position] = (chars[position].code xor (key xor chunkMask(position))).toChar()
      }
      table[count++] = String(chars).intern()
      offset += length
      if (offset >= blob.length) return count
      length = blob[offset].code
      offset++
    }
  }

  private fun chunkMask(position: Int): Int = when (position % 7) {
    0 -> 97
    1 -> 78
    2 -> 99
    3 -> 32
    4 -> 77
    5 -> 101
    else -> 98
  }

  /**
   * Decodes the table entry selected by [selector] and [methodKey] with a rolling key derived from [seed],
   * caching the result.
   */
  private fun decryptString(selector: Int, seed: Int, methodKey: Int): String {
    val index = (selector xor methodKey xor 0xffffdac8.toInt()) and 0xffff
    decodedStrings[index]?.let { return it }

    val chars = encodedStrings[index]!!.toCharArray()
    val shift = keyShift(chars[0].code and 0xff)
    val mixed = seed xor methodKey
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) {
      evenKey += 256
    }
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) {
      oddKey += 256
    }
    for (position in chars.indices) {
      if (position % 2 == 0) {
        chars[position] = (chars[position].code xor evenKey).toChar()
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
      } else {
        chars[position] = (chars[position].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
      }
    }
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
  }

  private fun keyShift(value: Int): Int = when (value) {
    0 -> 5
    1 -> 107
    2 -> 200
    3 -> 223
    4 -> 178
    5 -> 34
    6 -> 151
    7 -> 10
    8 -> 227
    9 -> 44
    10 -> 13
    11 -> 250
    12 -> 243
    13 -> 185
    14 -> 245
    15 -> 70
    16 -> 121
    17 -> 98
    18 -> 221
    19 -> 154
    20 -> 62
    21 -> 14
    22 -> 20
    23 -> 144
    24 -> 112
    25 -> 47
    26 -> 126
    27 -> 208
    28 -> 3
    29 -> 117
    30 -> 137
    31 -> 254
    32 -> 168
    33 -> 18
    34 -> 195
    35 -> 162
    36 -> 189
    37 -> 181
    38 -> 11
    39 -> 65
    40 -> 211
    41 -> 66
    42 -> 102
    43 -> 143
    44 -> 122
    45 -> 94
    46 -> 27
    47 -> 21
    48 -> 141
    49 -> 235
    50 -> 248
    51 -> 169
    52 -> 113
    53 -> 72
    54 -> 186
    55 -> 15
    56 -> 174
    57 -> 252
    58 -> 220
    59 -> 99
    60 -> 87
    61 -> 247
    62 -> 25
    63 -> 52
    64 -> 155
    65 -> 16
    66 -> 109
    67 -> 160
    68 -> 75
    69 -> 251
    70 -> 246
    71 -> 92
    72 -> 230
    73 -> 118
    74 -> 51
    75 -> 39
    76 -> 158
    77 -> 124
    78 -> 166
    79 -> 80
    80 -> 91
    81 -> 190
    82 -> 90
    83 -> 140
    84 -> 218
    85 -> 175
    86 -> 32
    87 -> 61
    88 -> 206
    89 -> 167
    90 -> 222
    91 -> 26
    92 -> 204
    93 -> 138
    94 -> 6
    95 -> 9
    96 -> 93
    97 -> 69
    98 -> 101
    99 -> 161
    100 -> 224
    101 -> 226
    102 -> 50
    103 -> 152
    104 -> 56
    105 -> 55
    106 -> 100
    107 -> 40
    108 -> 76
    109 -> 1
    110 -> 129
    111 -> 239
    112 -> 172
    113 -> 148
    114 -> 180
    115 -> 33
    116 -> 95
    117 -> 24
    118 -> 156
    119 -> 85
    120 -> 111
    121 -> 131
    122 -> 212
    123 -> 159
    124 -> 214
    125 -> 105
    126 -> 108
    127 -> 68
    128 -> 165
    129 -> 48
    130 -> 205
    131 -> 171
    132 -> 209
    133 -> 30
    134 -> 232
    135 -> 89
    136 -> 28
    137 -> 219
    138 -> 86
    139 -> 198
    140 -> 73
    141 -> 116
    142 -> 241
    143 -> 242
    144 -> 196
    145 -> 233
    146 -> 134
    147 -> 240
    148 -> 37
    149 -> 202
    150 -> 19
    151 -> 12
    152 -> 194
    153 -> 22
    154 -> 71
    155 -> 163
    156 -> 83
    157 -> 145
    158 -> 192
    159 -> 77
    160 -> 213
    161 -> 234
    162 -> 215
    163 -> 188
    164 -> 253
    165 -> 58
    166 -> 217
    167 -> 249
    168 -> 103
    169 -> 133
    170 -> 225
    171 -> 38
    172 -> 228
    173 -> 17
    174 -> 132
    175 -> 187
    176 -> 46
    177 -> 120
    178 -> 142
    179 -> 191
    180 -> 45
    181 -> 59
    182 -> 115
    183 -> 150
    184 -> 193
    185 -> 125
    186 -> 177
    187 -> 8
    188 -> 136
    189 -> 4
    190 -> 49
    191 -> 41
    192 -> 203
    193 -> 199
    194 -> 63
    195 -> 170
    196 -> 176
    197 -> 81
    198 -> 60
    199 -> 184
    200 -> 237
    201 -> 84
    202 -> 106
    203 -> 146
    204 -> 53
    205 -> 201
    206 -> 127
    207 -> 147
    208 -> 96
    209 -> 2
    210 -> 216
    211 -> 104
    212 -> 236
    213 -> 183
    214 -> 255
    215 -> 79
    216 -> 35
    217 -> 54
    218 -> 210
    219 -> 139
    220 -> 182
    221 -> 110
    222 -> 130
    223 -> 7
    224 -> 238
    225 -> 67
    226 -> 135
    227 -> 82
    228 -> 97
    229 -> 114
    230 -> 244
    231 -> 36
    232 -> 179
    233 -> 88
    234 -> 207
    235 -> 29
    236 -> 119
    237 -> 64
    238 -> 164
    239 -> 23
    240 -> 149
    241 -> 173
    242 -> 157
    243 -> 153
    244 -> 197
    245 -> 31
    246 -> 128
    247 -> 42
    248 -> 57
    249 -> 0
    250 -> 229
    251 -> 123
    252 -> 78
    253 -> 43
    254 -> 231
    else -> 74
  }
}
