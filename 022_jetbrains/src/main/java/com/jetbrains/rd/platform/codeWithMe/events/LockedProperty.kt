/*
 * Holds one ActivityCounter value behind a reentrant lock and lets it change only along a fixed
 * set of transitions. From DisconnectedState or ConnectedEvent, any other new value is stored.
 * From ActiveState, DeclinedEvent or ClosedEvent nothing is stored: some targets are ignored and
 * the rest throw IllegalStateException. Each write goes through transition under the lock, and the
 * change signal fires only after the lock is released. Only reset returns to DisconnectedState,
 * and it fires nothing. The companion object unpacks encoded strings when the class loads, and
 * decode turns them into exception text the first time each one is needed.
 */
package com.jetbrains.rd.platform.codeWithMe.events

import com.intellij.openapi.rd.IPropertyViewWithFlow
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rd.util.reactive.Signal
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.flow.Flow

// Thread-safe property that only accepts allowed state transitions; forbidden ones throw.
public class LockedProperty : IProperty<ActivityCounter>, IPropertyViewWithFlow<ActivityCounter> {
  /**
   * The lock must be reentrant because update takes it and then calls transition, which takes it
   * again on the same thread.
   */
  private val lock = ReentrantLock()

  /**
   * Only transition and reset write this field. Because it starts at DisconnectedState, the first
   * set of any other value is accepted.
   */
  private var current: ActivityCounter = DisconnectedState
  private val changes = Signal<ActivityCounter>()

  override var value: ActivityCounter
    get() {
      return current
    }
    /**
     * Moves to [newValue] via [transition] and signals listeners if the value was changed.
     */
    set(newValue) {
      // A duplicate or ignored value returns false here, so listeners hear only about stored
      // changes. A forbidden value throws before anything fires.
      if (!transition(newValue)) return
      changes.fire(newValue)
    }

  override fun set(value: ActivityCounter) {
    this.value = value
  }

  /**
   * Transitions to [newValue] and signals listeners, but only while the current value
   * is [DisconnectedState] or [ConnectedEvent]. Otherwise nothing is done.
   * Returns true if the value was changed, false otherwise.
   */
  public fun update(newValue: ActivityCounter): Boolean {
    // Checking value and calling transition under one lock stops another thread from changing
    // current between the check and the write.
    val shouldFire = lock.withLock {
      // For example, with current at ActiveState, update(DeclinedEvent) returns false here, while
      // set(DeclinedEvent) would throw inside transition.
      if (value != DisconnectedState && value != ConnectedEvent) return@withLock false
      return@withLock transition(newValue)
    }
    // The fire happens after withLock has returned, so listeners never run while the lock is held.
    if (!shouldFire) return false
    changes.fire(newValue)
    return true
  }

  /**
   * Same as [update], then invokes [block] if the value was changed.
   */
  public fun update(newValue: ActivityCounter, block: () -> Unit) {
    // block runs only after the value was stored and listeners were already fired.
    val shouldFire = update(newValue)
    if (!shouldFire) return
    block()
  }

  override fun asFlow(): Flow<ActivityCounter> = PropertyFlow(this)

  /**
   * Fires with the new value after each change.
   */
  override val change: ISource<ActivityCounter>
    get() = changes

  /** Moves to a final state ([ClosedEvent] or [DeclinedEvent]). */
  public fun setFinalState(state: ActivityCounter) = set(state)

  /** Moves to the failed state. */
  public fun setFailure(state: ActiveState) = set(state)

  /**
   * Resets [value] to [DisconnectedState] without signaling listeners.
   */
  public fun reset() {
    // Nothing is fired, so a subscriber keeps the last value it saw until the next stored change.
    lock.withLock {
      current = DisconnectedState
    }
  }

  /**
   * Invokes [handler] with the current value and then with every change, if [lifetime] is alive.
   */
  override fun advise(lifetime: Lifetime, handler: (ActivityCounter) -> Unit) {
    // A dead lifetime gets neither the current value nor a subscription.
    if (!lifetime.isAlive) return

    // Holding the lock over both steps means no transition can store a value between the handler
    // seeing the current one and the subscription being added. The handler runs under the lock, so
    // a handler that waits on another thread taking this lock would deadlock.
    lock.withLock {
      handler(value)
      change.advise(lifetime, handler)
    }
  }

  // Stores [newValue] only when leaving DisconnectedState or ConnectedEvent; other states keep their value.
  private fun transition(newValue: ActivityCounter): Boolean {
    // toInt keeps only the low 32 bits of the Long, and the same key is passed to every decode
    // call below.
    val stringKey = 108582050688081L.toInt()
    return lock.withLock {
      // Setting the value already held returns false, so repeated sets fire nothing.
      if (current == newValue) return false

      // This check comes before the switch on current, so DisconnectedState as a target throws
      // from every current state.
      if (newValue == DisconnectedState) {
        throw IllegalStateException(decode(982450569, 982451719, stringKey) + current + decode(982450574, 982481464, stringKey))
      }

      // Each of the three listed branches ends in return false, so these states never change
      // through transition. Allowed targets are ignored without error and the others throw.
      when (current) {
        is ActiveState -> {
          when (newValue) {
            is DisconnectedState -> throw IllegalStateException(decode(982450575, -982461168, stringKey))
            is ActiveState -> {}
            is ClosedEvent -> {}
            is DeclinedEvent -> throw IllegalStateException(decode(982450572, 982466659, stringKey) + current + decode(982450573, 982454286, stringKey) + newValue)
            is ConnectedEvent -> throw IllegalStateException(decode(982450562, 982478702, stringKey) + current + decode(982450563, -982476800, stringKey) + newValue)
          }
          return false
        }
        is DeclinedEvent -> {
          when (newValue) {
            is DisconnectedState -> throw IllegalStateException(decode(982450560, -982467518, stringKey))
            is ActiveState -> throw IllegalStateException(decode(982450562, 982478702, stringKey) + current + decode(982450563, -982476800, stringKey) + newValue)
            is ClosedEvent -> {}
            is DeclinedEvent -> {}
            is ConnectedEvent -> throw IllegalStateException(decode(982450562, 982478702, stringKey) + current + decode(982450563, -982476800, stringKey) + newValue)
          }
          return false
        }
        is ClosedEvent -> {
          when (newValue) {
            is DisconnectedState -> throw IllegalStateException(decode(982450560, -982467518, stringKey))
            is ActiveState, is ConnectedEvent, is DeclinedEvent -> throw IllegalStateException(decode(982450562, 982478702, stringKey) + current + decode(982450563, -982476800, stringKey) + newValue)
            is ClosedEvent -> {}
          }
          return false
        }
        else -> {}
      }

      // Reached only through the else branch, when current is none of the three types matched
      // above.
      current = newValue
      true
    }
  }

  /**
   * isOpen is true for exactly the two states from which update accepts a change.
   */
  internal companion object ConnectionStatePredicate {
    /** Not yet in a final or failed state. */
    fun isOpen(property: LockedProperty): Boolean = property.value == DisconnectedState || property.value == ConnectedEvent

    fun isConnected(property: LockedProperty): Boolean = property.value == ConnectedEvent

    /**
     * Both arrays have thirteen slots shared by index: unpack fills encodedStrings, and decode
     * fills decodedStrings lazily at the same index.
     */
    private val encodedStrings: Array<String?> = arrayOfNulls(13)
    private val decodedStrings: Array<String?> = arrayOfNulls(13)

    /**
     * The second call starts at the count returned by the first, so its chunks are stored after
     * the first call's chunks without overwriting them.
     */
    init {
      val count = unpack("", 39, 0)
      unpack("", 19, count)
    }

    // Splits [source] into length-prefixed chunks (the first one is 8 chars long) and unmasks each of them.
    private fun unpack(source: String, seed: Int, start: Int): Int {
      // count is the next free slot and is returned, so a caller can chain another unpack after
      // it.
      var count = start
      var length = 8
      var position = -1
      while (true) {
        // Skips the length character that precedes every chunk after the first. Example: the first
        // chunk is chars 0..7, position becomes 8, length is read from source[8], and the next
        // chunk starts at 9.
        position++
        val chars = source.substring(position, position + length).toCharArray()
        var i = 0
        do {
          // The mask cycles through chunkMask's seven values by i % 7, and each mask is xored with
          // seed before being applied to the char.
          chars[i] = (chars[i].code xor (seed xor chunkMask(i % 7))).toChar()
          i++
        } while (i < chars.size)
        encodedStrings[count++] = String(chars).intern()
        position += length
        // Returns once the chunk just read reaches the end of source, so no length character is
        // read past the end.
        if (position >= source.length) return count
        length = source[position].code
      }
    }

    /**
     * Positions 6 and above all map to 82; unpack only passes 0 to 6.
     */
    private fun chunkMask(position: Int): Int = when (position) {
      0 -> 120
      1 -> 102
      2 -> 97
      3 -> 74
      4 -> 121
      5 -> 13
      else -> 82
    }

    // Decodes the string selected by [slot] once and caches it.
    private fun decode(slot: Int, mask: Int, key: Int): String {
      // slot, key and a fixed constant are xored together, and the low 16 bits give the index into
      // both arrays, so each call's arguments must land in 0..12.
      val index = (slot xor key xor 0x6ddb) and 0xffff
      // Only the first call for an index decodes; later calls return the cached string.
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        // The first char's low byte, mapped through substitute, gives a shift that is subtracted
        // from both keys.
        val shift = substitute(chars[0].code and 0xff)
        val seed = mask xor key
        // Wraps into 0..255; for example, a low byte of 10 with a shift of 20 gives -10, which
        // becomes 246.
        var evenKey = (seed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd-position key comes from bits 8 to 15 of seed.
        var oddKey = ((seed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // Rotates the key right by 3 within one byte, then xors in the decoded char; for
            // example, 9 (00001001) rotates to 33 (00100001). Each decoded char changes the key
            // for the next char of the same parity, so decoding must run in order from index 0.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning stores one shared instance, so later lookups return that same String.
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }

    /**
     * Each value from 0 to 254 maps to its own table entry; any other value, including 255, gives
     * 226. The caller masks its input to 0..255.
     */
    private fun substitute(value: Int): Int = when (value) {
      0 -> 166
      1 -> 255
      2 -> 135
      3 -> 110
      4 -> 194
      5 -> 116
      6 -> 95
      7 -> 191
      8 -> 74
      9 -> 14
      10 -> 87
      11 -> 178
      12 -> 27
      13 -> 146
      14 -> 8
      15 -> 50
      16 -> 123
      17 -> 3
      18 -> 33
      19 -> 7
      20 -> 156
      21 -> 12
      22 -> 162
      23 -> 9
      24 -> 61
      25 -> 5
      26 -> 253
      27 -> 133
      28 -> 34
      29 -> 20
      30 -> 118
      31 -> 237
      32 -> 17
      33 -> 22
      34 -> 106
      35 -> 173
      36 -> 187
      37 -> 193
      38 -> 195
      39 -> 244
      40 -> 67
      41 -> 122
      42 -> 210
      43 -> 21
      44 -> 124
      45 -> 232
      46 -> 101
      47 -> 131
      48 -> 13
      49 -> 201
      50 -> 207
      51 -> 250
      52 -> 75
      53 -> 129
      54 -> 64
      55 -> 142
      56 -> 213
      57 -> 51
      58 -> 31
      59 -> 138
      60 -> 185
      61 -> 88
      62 -> 227
      63 -> 224
      64 -> 243
      65 -> 55
      66 -> 165
      67 -> 57
      68 -> 65
      69 -> 54
      70 -> 59
      71 -> 119
      72 -> 223
      73 -> 111
      74 -> 181
      75 -> 220
      76 -> 242
      77 -> 99
      78 -> 91
      79 -> 144
      80 -> 23
      81 -> 171
      82 -> 100
      83 -> 153
      84 -> 248
      85 -> 215
      86 -> 1
      87 -> 115
      88 -> 32
      89 -> 120
      90 -> 151
      91 -> 89
      92 -> 199
      93 -> 81
      94 -> 184
      95 -> 2
      96 -> 56
      97 -> 113
      98 -> 236
      99 -> 45
      100 -> 228
      101 -> 16
      102 -> 10
      103 -> 186
      104 -> 52
      105 -> 159
      106 -> 76
      107 -> 240
      108 -> 203
      109 -> 62
      110 -> 104
      111 -> 105
      112 -> 77
      113 -> 208
      114 -> 205
      115 -> 93
      116 -> 15
      117 -> 200
      118 -> 177
      119 -> 137
      120 -> 175
      121 -> 217
      122 -> 219
      123 -> 39
      124 -> 182
      125 -> 107
      126 -> 49
      127 -> 170
      128 -> 152
      129 -> 43
      130 -> 211
      131 -> 204
      132 -> 143
      133 -> 63
      134 -> 109
      135 -> 251
      136 -> 71
      137 -> 46
      138 -> 126
      139 -> 249
      140 -> 42
      141 -> 47
      142 -> 6
      143 -> 179
      144 -> 24
      145 -> 130
      146 -> 82
      147 -> 53
      148 -> 229
      149 -> 48
      150 -> 209
      151 -> 172
      152 -> 69
      153 -> 28
      154 -> 4
      155 -> 241
      156 -> 235
      157 -> 78
      158 -> 147
      159 -> 198
      160 -> 83
      161 -> 252
      162 -> 231
      163 -> 25
      164 -> 188
      165 -> 160
      166 -> 79
      167 -> 145
      168 -> 114
      169 -> 233
      170 -> 96
      171 -> 155
      172 -> 168
      173 -> 164
      174 -> 11
      175 -> 68
      176 -> 0
      177 -> 150
      178 -> 148
      179 -> 136
      180 -> 127
      181 -> 230
      182 -> 73
      183 -> 238
      184 -> 19
      185 -> 161
      186 -> 90
      187 -> 134
      188 -> 139
      189 -> 197
      190 -> 254
      191 -> 216
      192 -> 192
      193 -> 132
      194 -> 163
      195 -> 180
      196 -> 72
      197 -> 85
      198 -> 221
      199 -> 36
      200 -> 121
      201 -> 35
      202 -> 60
      203 -> 149
      204 -> 225
      205 -> 29
      206 -> 58
      207 -> 70
      208 -> 18
      209 -> 128
      210 -> 80
      211 -> 190
      212 -> 84
      213 -> 234
      214 -> 40
      215 -> 158
      216 -> 108
      217 -> 239
      218 -> 26
      219 -> 30
      220 -> 218
      221 -> 41
      222 -> 202
      223 -> 117
      224 -> 222
      225 -> 98
      226 -> 125
      227 -> 176
      228 -> 103
      229 -> 94
      230 -> 112
      231 -> 66
      232 -> 245
      233 -> 141
      234 -> 37
      235 -> 183
      236 -> 44
      237 -> 206
      238 -> 169
      239 -> 247
      240 -> 154
      241 -> 174
      242 -> 86
      243 -> 140
      244 -> 246
      245 -> 102
      246 -> 38
      247 -> 189
      248 -> 167
      249 -> 157
      250 -> 212
      251 -> 196
      252 -> 214
      253 -> 92
      254 -> 97
      else -> 226
    }
  }
}
