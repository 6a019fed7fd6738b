/*
 * Keeps the current connection state for a subclass and moves it only through a fixed table of
 * allowed transitions. A caller passes a requested state to emitState, which puts it on an event
 * flow. One coroutine reads each request, compares it with the current state held in the replayed
 * state flow, and publishes it when isValidTransition accepts it. A second coroutine passes every
 * published state to the subclass's handleState. Both coroutines run in the scope given to the
 * constructor, and the state flow starts out holding NotConnected. The companion holds the logger
 * and helpers that build the log and exception texts from a packed table.
 */
package com.jetbrains.rd.platform.codeWithMe.connection.state

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first

/**
 * Subclasses supply tag, handleState and terminate. Both collectors launched in init stop when the
 * given scope is cancelled, so that scope must live as long as the state is tracked.
 */
abstract class ConnectionStateHolder(protected val scope: CoroutineScope) {
  /**
   * Prefix put in front of each debug line written by emitState and isValidTransition.
   */
  abstract val tag: String

  /**
   * Replay of one keeps only the latest state, which getCurrentState reads. The tryEmit at
   * creation succeeds without suspending because no collector exists yet, so the flow always has a
   * current value.
   */
  private val stateFlow: MutableSharedFlow<ConnectionStateKind> =
    MutableSharedFlow<ConnectionStateKind>(REPLAY_COUNT, BUFFER_CAPACITY).also { it.tryEmit(initialState) }
  /**
   * This is the same instance as stateFlow. A subclass that emits here skips isValidTransition, so
   * only emitState goes through the transition table.
   */
  protected val mutableStateFlow: MutableSharedFlow<ConnectionStateKind> get() = stateFlow

  /**
   * Holds requested states that have not been checked yet. Replay of one means the latest request
   * sent before the collector subscribes is still delivered. Once there are subscribers, up to
   * eleven values (one replay plus ten extra) can wait before emitState suspends.
   */
  private val eventFlow: MutableSharedFlow<ConnectionStateKind> =
    MutableSharedFlow<ConnectionStateKind>(REPLAY_COUNT, BUFFER_CAPACITY)

  init {
    // Applies requested states that form a valid transition from the current one
    scope.launch {
      // Requests are handled one at a time, so reading the current state and publishing the new
      // one never interleave with another request from this collector.
      eventFlow.collect { newState ->
        val currentState = getCurrentState()
        // If the table throws, the exception ends this coroutine, and later requests are no longer
        // applied.
        if (isValidTransition(currentState, newState)) {
          mutableStateFlow.emit(newState)
        }
      }
    }
    // Every published state reaches handleState in order, including the initial NotConnected that
    // is replayed on subscription.
    scope.launch {
      mutableStateFlow.collect {
        handleState(it)
      }
    }
  }

  /**
   * Runs inside the second collector's coroutine, so no later state is handled while it suspends.
   */
  abstract suspend fun handleState(state: ConnectionStateKind)

  /**
   * Read-only view. A new collector first receives the latest state, then each later one.
   */
  fun getStateFlow(): SharedFlow<ConnectionStateKind> = stateFlow.asSharedFlow()

  /**
   * Returns once the request is queued, not once it is applied. The request may still be rejected,
   * so callers learn the outcome from the state flow.
   */
  suspend fun emitState(state: ConnectionStateKind) {
    if (logger.isDebugEnabled) {
      logger.debug("$tag${decodeString(-89127600 - 14634, -89127600 - 21042, 101949727852569L.toInt())}$state")
    }
    eventFlow.emit(state)
  }

  /**
   * Returns at once with the replayed value, because the replay cache always holds one state.
   */
  suspend fun getCurrentState(): ConnectionStateKind = stateFlow.first()

  abstract suspend fun terminate(exitCode: Int, message: String?)

  /**
   * Read the table as current row and requested column: true means publish, false means drop
   * silently. For example, Connecting then Connected returns true, and Connected then Connected
   * returns false, so nothing is emitted. Connected then Connecting logs an error through
   * reportInvalidTransition but still returns true, so the state changes anyway.
   */
  private fun isValidTransition(currentValue: ConnectionStateKind, newValue: ConnectionStateKind): Boolean {
    if (logger.isDebugEnabled) {
      logger.debug("$tag${decodeString(29042040, -29033995, 11686576955716L.toInt())}$currentValue" +
                   "${decodeString(29042041, 29048597, 11686576955716L.toInt())}$newValue")
    }

    return when (currentValue) {
      is ConnectionStateKind.NotConnected -> {
        // Every row except Terminated throws on a request for NotConnected, because NotConnected
        // only ever serves as the initial state.
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> true
          is ConnectionStateKind.Connected -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Faulted -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Closed -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Declined -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Terminated -> reportInvalidTransition(currentValue, newValue)
        }
      }
      is ConnectionStateKind.Connecting -> {
        // From Connecting, every request except NotConnected and a repeat is accepted.
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> false
          is ConnectionStateKind.Connected -> true
          is ConnectionStateKind.Faulted -> true
          is ConnectionStateKind.Closed -> true
          is ConnectionStateKind.Declined -> true
          is ConnectionStateKind.Terminated -> true
        }
      }
      is ConnectionStateKind.Connected -> {
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connected -> false
          is ConnectionStateKind.Faulted -> true
          is ConnectionStateKind.Closed -> true
          is ConnectionStateKind.Declined -> true
          is ConnectionStateKind.Terminated -> true
        }
      }
      is ConnectionStateKind.Faulted -> {
        // The Faulted, Closed and Declined rows follow one pattern. Reconnecting or terminating is
        // accepted, a repeat is dropped, and a move to another end state is logged as an error but
        // applied.
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> true
          is ConnectionStateKind.Connected -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Faulted -> false
          is ConnectionStateKind.Closed -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Declined -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Terminated -> true
        }
      }
      is ConnectionStateKind.Closed -> {
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> true
          is ConnectionStateKind.Connected -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Faulted -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Closed -> false
          is ConnectionStateKind.Declined -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Terminated -> true
        }
      }
      is ConnectionStateKind.Declined -> {
        when (newValue) {
          is ConnectionStateKind.NotConnected -> throwInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Connecting -> true
          is ConnectionStateKind.Connected -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Faulted -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Closed -> reportInvalidTransition(currentValue, newValue)
          is ConnectionStateKind.Declined -> false
          is ConnectionStateKind.Terminated -> true
        }
      }
      is ConnectionStateKind.Terminated -> {
        // Terminated is final: a repeat is ignored and any other request throws.
        when (newValue) {
          is ConnectionStateKind.Terminated -> false
          else -> throwTerminatedTransition(currentValue, newValue)
        }
      }
    }
  }

  /**
   * The parameter type admits only NotConnected, which matches every call site. Returning Nothing
   * lets the call stand as a Boolean branch of the when.
   */
  private fun throwInvalidTransition(
    currentState: ConnectionStateKind,
    newState: ConnectionStateKind.NotConnected
  ): Nothing =
    throw IllegalStateException("${decodeString(1087618860 + 11379, 1087618860 + 11260, 65179336077221L.toInt())}$currentState" +
                                "${decodeString(1087618860 + 11378, -1087618860 - 7020, 65179336077221L.toInt())}$newState")

  /**
   * Logs at error level instead of throwing, so collection keeps running, and the returned true
   * lets the transition through.
   */
  private fun reportInvalidTransition(currentState: ConnectionStateKind, newState: ConnectionStateKind): Boolean {
    logger.error("${decodeString(625203900 + 19539, 625243082, 19674619945783L.toInt())}$currentState" +
                 "${decodeString(625203900 + 19536, -625203900 - 15178, 19674619945783L.toInt())}$newState")
    return true
  }

  /**
   * Called only from the Terminated row, whose type the parameter enforces.
   */
  private fun throwTerminatedTransition(
    currentState: ConnectionStateKind.Terminated,
    newState: ConnectionStateKind
  ): Nothing =
    throw IllegalStateException("${decodeString(1144705863, 1144702454, 104186171971454L.toInt())}$currentState" +
                                "${decodeString(1144705861, -1144709709, 104186171971454L.toInt())}$newState")

  companion object {
    // Packed string table, unpacked once when the class is initialized
    private val encryptedStrings: Array<String?> = arrayOfNulls<String>(9).also {
      // The first call fills slots from index 0 and returns the next free index. The second call
      // starts at that index, so both chunks land in the same nine-slot array.
      val count = unpackStrings("", 14, 52, it, 0)
      unpackStrings("", 34, 112, it, count)
    }
    // Cache parallel to encryptedStrings; a null slot means that entry has not been decoded yet.
    private val decodedStrings: Array<String?> = arrayOfNulls<String>(9)

    private val logger: Logger = Logger.getInstance(Companion::class.java)

    // Companion values are set before any instance exists, so the stateFlow initializer can read
    // initialState.
    private val initialState: ConnectionStateKind = ConnectionStateKind.NotConnected
    private const val REPLAY_COUNT = 1
    private const val BUFFER_CAPACITY = 10

    // Splits length-prefixed chunks out of the data and undoes their xor mask
    private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      // Starts at -1 because the loop increments first. After each chunk, position lands on a
      // length character, and the next increment steps past it.
      var position = -1
      while (true) {
        position++
        val chars = data.substring(position, position + length).toCharArray()
        var offset = 0
        do {
          // Each character is xored with key combined with the mask for offset mod 7, so the mask
          // pattern repeats every seven characters. The do-while touches the first character
          // before testing, so each chunk must hold at least one.
          chars[offset] = (chars[offset].code xor (key xor chunkMask(offset % 7))).toChar()
          offset++
        } while (offset < chars.size)
        // Interned so that equal texts share one instance.
        target[count++] = String(chars).intern()
        position += length
        if (position >= data.length) return count
        // With firstLength 14, the first chunk covers characters 0 to 13. The character at 14
        // holds the next chunk's length, and that chunk begins at 15.
        length = data[position].code
      }
    }

    // Offset mod 7 picks the mask, and the else branch covers 6, the only other value it can take.
    private fun chunkMask(position: Int): Int = when (position) {
      0 -> 2
      1 -> 42
      2 -> 105
      3 -> 71
      4 -> 17
      5 -> 3
      else -> 32
    }

    // Decodes one entry of the string table on first use and caches the result
    private fun decodeString(id: Int, keyBits: Int, salt: Int): String {
      // The mask keeps only the low 16 bits, and the result must fall in 0 to 8 to reach a filled
      // slot.
      val index = (id xor salt xor 0xffff843e.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the first stored character picks a shift from tableShift, which offsets
        // both starting keys.
        val shift = tableShift(chars[0].code and 0xff)
        val seed = keyBits xor salt
        // For example, a seed low byte of 16 with a shift of 100 gives -84, and adding 256 yields
        // 172. The wrap keeps each key in 0 to 255.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) evenKey += 256
        // Takes the seed's second byte the same way, giving odd positions their own key.
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (position in chars.indices) {
          if (position % 2 == 0) {
            chars[position] = (chars[position].code xor evenKey).toChar()
            // Rotates the 8-bit key right by three and mixes in the character just decoded, so
            // each key depends on every earlier character of its parity. For example, key 1
            // rotates to 32 before the xor.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
          } else {
            chars[position] = (chars[position].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
          }
        }
        // Stored only after the whole entry is decoded, so later calls go straight to the cached
        // string.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    // Gives each byte value from 0 to 254 its own case and sends 255 to the else branch. The
    // caller masks with 0xff, so no other input arrives.
    private fun tableShift(value: Int): Int = when (value) {
      0 -> 170
      1 -> 242
      2 -> 100
      3 -> 132
      4 -> 91
      5 -> 143
      6 -> 253
      7 -> 120
      8 -> 186
      9 -> 37
      10 -> 27
      11 -> 164
      12 -> 47
      13 -> 52
      14 -> 3
      15 -> 36
      16 -> 53
      17 -> 174
      18 -> 39
      19 -> 178
      20 -> 9
      21 -> 33
      22 -> 94
      23 -> 197
      24 -> 244
      25 -> 1
      26 -> 99
      27 -> 90
      28 -> 42
      29 -> 101
      30 -> 118
      31 -> 204
      32 -> 167
      33 -> 73
      34 -> 61
      35 -> 56
      36 -> 112
      37 -> 160
      38 -> 145
      39 -> 32
      40 -> 50
      41 -> 250
      42 -> 159
      43 -> 64
      44 -> 239
      45 -> 175
      46 -> 26
      47 -> 214
      48 -> 236
      49 -> 134
      50 -> 60
      51 -> 198
      52 -> 172
      53 -> 207
      54 -> 126
      55 -> 16
      56 -> 67
      57 -> 161
      58 -> 148
      59 -> 190
      60 -> 8
      61 -> 202
      62 -> 34
      63 -> 252
      64 -> 95
      65 -> 206
      66 -> 243
      67 -> 80
      68 -> 17
      69 -> 166
      70 -> 75
      71 -> 87
      72 -> 184
      73 -> 194
      74 -> 233
      75 -> 221
      76 -> 130
      77 -> 23
      78 -> 226
      79 -> 249
      80 -> 115
      81 -> 69
      82 -> 147
      83 -> 171
      84 -> 232
      85 -> 131
      86 -> 76
      87 -> 191
      88 -> 153
      89 -> 83
      90 -> 106
      91 -> 102
      92 -> 225
      93 -> 84
      94 -> 22
      95 -> 138
      96 -> 13
      97 -> 5
      98 -> 41
      99 -> 117
      100 -> 74
      101 -> 217
      102 -> 103
      103 -> 216
      104 -> 70
      105 -> 240
      106 -> 59
      107 -> 48
      108 -> 150
      109 -> 200
      110 -> 182
      111 -> 105
      112 -> 176
      113 -> 169
      114 -> 113
      115 -> 44
      116 -> 25
      117 -> 142
      118 -> 119
      119 -> 89
      120 -> 110
      121 -> 149
      122 -> 251
      123 -> 179
      124 -> 219
      125 -> 81
      126 -> 15
      127 -> 196
      128 -> 157
      129 -> 215
      130 -> 2
      131 -> 156
      132 -> 180
      133 -> 229
      134 -> 163
      135 -> 45
      136 -> 71
      137 -> 154
      138 -> 151
      139 -> 109
      140 -> 187
      141 -> 139
      142 -> 38
      143 -> 108
      144 -> 227
      145 -> 231
      146 -> 254
      147 -> 183
      148 -> 129
      149 -> 10
      150 -> 218
      151 -> 137
      152 -> 152
      153 -> 146
      154 -> 155
      155 -> 246
      156 -> 78
      157 -> 62
      158 -> 235
      159 -> 199
      160 -> 49
      161 -> 18
      162 -> 136
      163 -> 86
      164 -> 124
      165 -> 237
      166 -> 241
      167 -> 213
      168 -> 230
      169 -> 93
      170 -> 111
      171 -> 140
      172 -> 211
      173 -> 85
      174 -> 88
      175 -> 158
      176 -> 24
      177 -> 224
      178 -> 181
      179 -> 212
      180 -> 144
      181 -> 205
      182 -> 79
      183 -> 19
      184 -> 168
      185 -> 54
      186 -> 7
      187 -> 127
      188 -> 57
      189 -> 141
      190 -> 165
      191 -> 55
      192 -> 209
      193 -> 193
      194 -> 133
      195 -> 68
      196 -> 14
      197 -> 248
      198 -> 21
      199 -> 188
      200 -> 104
      201 -> 72
      202 -> 29
      203 -> 201
      204 -> 185
      205 -> 97
      206 -> 195
      207 -> 28
      208 -> 223
      209 -> 125
      210 -> 30
      211 -> 173
      212 -> 58
      213 -> 228
      214 -> 192
      215 -> 203
      216 -> 123
      217 -> 220
      218 -> 92
      219 -> 43
      220 -> 51
      221 -> 234
      222 -> 116
      223 -> 135
      224 -> 12
      225 -> 35
      226 -> 46
      227 -> 4
      228 -> 247
      229 -> 121
      230 -> 6
      231 -> 40
      232 -> 222
      233 -> 189
      234 -> 65
      235 -> 245
      236 -> 82
      237 -> 208
      238 -> 20
      239 -> 96
      240 -> 66
      241 -> 162
      242 -> 63
      243 -> 255
      244 -> 11
      245 -> 107
      246 -> 31
      247 -> 77
      248 -> 210
      249 -> 122
      250 -> 238
      251 -> 114
      252 -> 128
      253 -> 0
      254 -> 177
      else -> 98
    }
  }
}
