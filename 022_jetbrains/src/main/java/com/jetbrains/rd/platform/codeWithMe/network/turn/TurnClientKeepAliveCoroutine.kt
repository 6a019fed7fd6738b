/*
 * Keeps a TURN allocation and its channel bindings alive by waking every refreshDelay while the
 * lifetime is alive, refreshing the allocation when it needs it and then rebinding any channels
 * that need it. All log text comes from a static string table that the companion's init fills when
 * the class loads. decodeString then derives each string from that table on first use and caches
 * it.
 */
package com.jetbrains.rd.platform.codeWithMe.network.turn

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import kotlinx.coroutines.delay
import org.ice4j.Transport
import org.ice4j.TransportAddress
import java.util.concurrent.CancellationException
import kotlin.time.Duration

/**
 * Each keepAlive call runs its own loop for turnClient, tied to lifetime, and refreshDelay is the
 * pause before every pass.
 */
@Suppress("HardCodedStringLiteral")
class TurnClientKeepAliveCoroutine(
  private val turnClient: TurnClient,
  private val lifetime: Lifetime,
  private val refreshDelay: Duration) {
  companion object {
    /**
     * keepAlive truncates this to its low 32 bits and passes the result as the key to every
     * decodeString call.
     */
    private const val STRING_KEY = 122973908174237L

    // per-position masks applied while unpacking the encoded string blocks
    private val SEGMENT_MASKS = intArrayOf(61, 86, 94, 94, 85, 4, 72)

    // substitution table used to derive the per-string key from its first char
    private val KEY_PERMUTATION = intArrayOf(
      101, 168, 89, 125, 237, 74, 6, 133, 59, 120, 235, 205, 66, 218, 25, 3,
      4, 21, 105, 15, 7, 176, 226, 182, 71, 60, 214, 189, 238, 200, 123, 104,
      248, 253, 183, 137, 54, 236, 126, 97, 163, 204, 229, 33, 129, 52, 94, 162,
      106, 164, 28, 11, 63, 18, 48, 203, 1, 173, 112, 249, 215, 86, 216, 130,
      78, 20, 118, 91, 227, 144, 191, 143, 95, 208, 134, 32, 103, 245, 70, 27,
      195, 124, 171, 131, 207, 178, 148, 212, 58, 251, 23, 184, 138, 194, 98, 116,
      252, 177, 65, 51, 211, 241, 175, 114, 75, 9, 254, 67, 209, 77, 64, 233,
      46, 24, 2, 76, 47, 87, 210, 228, 161, 243, 140, 84, 181, 246, 5, 61,
      145, 151, 202, 255, 180, 153, 45, 221, 186, 83, 154, 230, 42, 199, 88, 40,
      96, 250, 219, 34, 165, 50, 36, 172, 121, 85, 127, 117, 17, 185, 141, 193,
      56, 68, 187, 190, 122, 222, 16, 147, 29, 57, 37, 44, 166, 92, 102, 240,
      22, 13, 132, 128, 225, 231, 19, 72, 10, 242, 43, 93, 119, 152, 142, 206,
      26, 69, 196, 113, 192, 12, 109, 146, 213, 220, 198, 14, 169, 49, 201, 174,
      79, 239, 234, 197, 99, 100, 160, 73, 139, 107, 115, 35, 167, 55, 53, 188,
      38, 150, 224, 247, 170, 179, 223, 136, 62, 39, 80, 0, 157, 217, 82, 90,
      108, 110, 232, 135, 155, 159, 41, 8, 31, 111, 244, 156, 81, 158, 149, 30)

    /**
     * The segments are stored in unpack order, and decodeString reads them by index, which must be
     * below 14.
     */
    private val STRING_TABLE: Array<String?>
    private val STRING_CACHE = arrayOfNulls<String>(14)

    init {
      val strings = arrayOfNulls<String>(14)
      var count = 0
      // two encoded blocks, each a run of length-prefixed segments
      val blocks = arrayOf("", "")
      val firstLengths = charArrayOf('8', '=')
      val blockKeys = intArrayOf(57, 37)
      for (block in 0..1) {
        val data = blocks[block]
        // The first segment's length comes from firstLengths, and after each segment the next char
        // of the block gives the following segment's length. The position++ at the top of the loop
        // skips that length char.
        var length = firstLengths[block].code
        var position = -1
        do {
          position++
          val chars = data.substring(position, position + length).toCharArray()
          var j = 0
          do {
            // The mask index is j mod 7, so the SEGMENT_MASKS pattern repeats every seven chars
            // and is combined with the block's own key.
            chars[j] = (chars[j].code xor (blockKeys[block] xor SEGMENT_MASKS[j % 7])).toChar()
            j++
          } while (j < chars.size)
          strings[count++] = String(chars).intern()
          position += length
          if (position < data.length) length = data[position].code
        } while (position < data.length)
      }
      STRING_TABLE = strings
    }

    private fun decodeString(first: Int, second: Int, key: Int): String {
      // The first argument xor the key xor the constant, kept to 16 bits, selects the table slot,
      // so the second argument plays no part in which string is chosen.
      val index = (first xor key xor 0xffffd3ce.toInt()) and 0xffff
      if (STRING_CACHE[index] == null) {
        val chars = STRING_TABLE[index]!!.toCharArray()
        // The first stored char, through the permutation table, gives the shift subtracted from
        // both starting keys.
        val shift = KEY_PERMUTATION[chars[0].code and 0xff]
        val mixed = second xor key
        var evenKey = (mixed and 0xff) - shift
        // The result wraps into 0..255, for example a low byte of 10 with a shift of 30 gives 10 -
        // 30 + 256 = 236.
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) oddKey += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits, so 1 becomes 32, and is then xored with
            // the char just decoded. Each char therefore depends on every earlier char of the same
            // parity, and a string can only be decoded from its start.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          }
          else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        STRING_CACHE[index] = String(chars).intern()
      }
      return STRING_CACHE[index]!!
    }
  }

  @Suppress("EXPERIMENTAL_API_USAGE")
  suspend fun keepAlive() {
    val key = STRING_KEY.toInt()
    turnClient.isKeepAliveThreadRunning.set(true)
    TurnClient.logger.info(decodeString(-404564397, 404574313, key))
    try {
      while (lifetime.isAlive) {
        // The wait comes before the work, so the first check runs one full delay after the start.
        // Cancellation during the wait goes to the outer catches.
        delay(refreshDelay)

        if (TurnClient.logger.isDebugEnabled) TurnClient.logger.debug(decodeString(-404564398, 404569600, key), null)
        val allocation = turnClient.activeAllocationOrNull
        if (TurnClient.logger.isDebugEnabled) TurnClient.logger.debug(decodeString(-404564399, 404565865, key) + allocation?.relayedAddress, null)
        // With no allocation, or a dead one below, the pass ends without touching any channels.
        if (allocation == null) {
          TurnClient.logger.info(decodeString(-404564400, 404585713, key))
          continue
        }
        if (allocation.lifetime.isNotAlive) {
          TurnClient.logger.info(decodeString(-404564393, -404554278, key))
          continue
        }
        try {
          // The allocation is refreshed before the channels, so channel rebinding runs after any
          // allocation refresh.
          if (allocation.isRefreshRequired) {
            turnClient.refreshAllocation()
          }
          if (TurnClient.logger.isDebugEnabled) TurnClient.logger.debug(decodeString(-404564394, -404571319, key), null)
          // Each channel flagged for refresh is bound again to its peer address over UDP.
          turnClient.socket.peersByChannel.values.forEach { channel -> if (channel.isRefreshRequired) turnClient.channelBind(channel.channelNumber, TransportAddress(channel.peerAddress, Transport.UDP)) }
        }
        catch (te: TurnError) {
          // A failure in one pass is only logged, and the loop continues with the next delay.
          TurnClient.logger.error(decodeString(-404564396, -404557668, key) + te.message, te)
        }
        catch (t: Throwable) {
          TurnClient.logger.error(decodeString(-404564389, -404573739, key) + t.message, t)
        }
      }
      // This is logged only when the loop ends because the lifetime has ended.
      TurnClient.logger.info(decodeString(-404564390, -404575066, key))
    }
    catch (ie: InterruptedException) {
      // None of the outer catches rethrow, so the function logs and returns.
      TurnClient.logger.info(decodeString(-404564391, -404581897, key))
    }
    catch (ci: CancellationException) {
      TurnClient.logger.info(decodeString(-404564392, 404565663, key))
    }
    catch (t: Throwable) {
      TurnClient.logger.error(decodeString(-404564385, 404569528, key) + t.message, t)
    }
  }
}
