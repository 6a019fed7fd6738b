/*
 * Attaches causality metadata to outgoing RPC call requests and waits on the causality clock
 * carried by call results. For each request, withClock adds the bound database's compressed client
 * clock as JSON, and withPatchEngine then adds the id of the last queued frontend request when a
 * live frontend session exists. For each result that carries a clock, the interceptor suspends
 * until that clock is reached locally, and a wait timeout is logged and rethrown as
 * RpcCausalityTimeout. Metadata keys and log texts come from a string table that decodeString
 * decodes on first use and caches per slot.
 */
package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.frontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.Transactor
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.clientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage.CallRequest
import fleet.rpc.core.RpcMessage.CallResult
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

internal object ClientCausalityRequestInterceptor : RpcInterceptor {
  // Encoded string table; entries are decoded on first use by decodeString
  private val encodedStrings: Array<String?> = run {
    val strings = arrayOfNulls<String>(10)
    var count = 0
    var data = ""
    var length = data.length
    // The first chunk length is the code of '/', which is 47. Each later length is read from the
    // character that follows the previous chunk.
    var chunkLength = '/'.code
    var index = -1
    var xorKey = 80
    var lastSegment = false
    while (true) {
      index++
      val chars = data.substring(index, index + chunkLength).toCharArray()
      var pos = 0
      do {
        // The mask repeats every 7 positions and is combined with xorKey, so each character is
        // XOR-ed with xorKey xor mask.
        val mask = when (pos % 7) { 0 -> 116; 1 -> 113; 2 -> 43; 3 -> 85; 4 -> 61; 5 -> 99; else -> 28 }
        chars[pos] = (chars[pos].code xor (xorKey xor mask)).toChar()
        pos++
      } while (pos < chars.size)
      strings[count++] = String(chars).intern()
      index += chunkLength
      // If a character remains, it gives the next chunk's length. Otherwise the loop switches once
      // to the second segment with its own key and length, and stops after that segment ends.
      if (index < length) {
        chunkLength = data[index].code
        continue
      }
      if (lastSegment) break
      data = ""
      length = data.length
      chunkLength = '\u001d'.code
      index = -1
      xorKey = 89
      lastSegment = true
    }
    strings
  }

  /**
   * Cache filled by decodeString, indexed by the same slots as encodedStrings.
   */
  private val decodedStrings = arrayOfNulls<String>(10)

  private val log: KLogger = KLoggers.logger(loggerNameFromSource {})

  /**
   * The serializers are nullable, so a null value maps to JSON null. A decoded null clock in
   * interceptCallResult returns without waiting.
   */
  private val clockSerializer = CompressedVectorClock.serializer().nullable
  private val patchEngineSerializer = PatchEngineSynchronizationData.serializer().nullable

  /**
   * The clock is applied first, then the patch-engine data. Each step returns either a copy or the
   * same request, so a request can carry neither, one or both entries.
   */
  override suspend fun interceptCallRequest(request: CallRequest): CallRequest =
    request.withClock().withPatchEngine()

  private suspend fun CallRequest.withClock(): CallRequest =
    if (coroutineContext[WithoutCausalityContextElement] != null) this
    else if (!DbContext.isBound()) this
    else {
      db().clientClock?.let { clock ->
        val clockElement = Json.encodeToJsonElement(clockSerializer, clock.compressed())
        // Adding the pair to meta yields a new map that overwrites any existing entry for the key.
        // When clientClock is null, the elvis operator keeps the original request.
        copy(meta = meta + (decodeString(1475226954, 1475225423, 92228652467005L.toInt()) to clockElement))
      }
      ?: this
    }

  private fun CallRequest.withPatchEngine(): CallRequest {
    val application = ApplicationManager.getApplication()
    // Without a frontend session, or with a disposed one, no synchronization data is attached.
    val session = application.frontendSessionOrNull ?: return this
    if (session.isDisposed) return this
    val requestExecutor = FrontendAsyncRequestExecutor.getInstance(session)
    // Attach the id of the last queued frontend request to the call metadata
    val lastQueuedRequest = requestExecutor.getLastQueuedRequest()
    // -1 means nothing has been queued, so the request is left as is.
    if (lastQueuedRequest == -1L) return this
    val data = PatchEngineSynchronizationData(lastQueuedRequest)
    val syncDataElement = Json.encodeToJsonElement(patchEngineSerializer, data)

    return copy(meta = meta + (decodeString(-647566874, 647585450, 89907197986708L.toInt()) to syncDataElement))
  }

  override suspend fun interceptCallResult(displayName: String, result: CallResult) {
    try {
      (result.meta[decodeString(494338831, -494348791, 12317471845756L.toInt())])?.let { clockElement ->
        val clock = Json.decodeFromJsonElement(clockSerializer, clockElement) ?: return
        // The trace text is built only when tracing is on. The Transactor taken from the context
        // may be null.
        if (log.isTraceEnabled) {
          val t = coroutineContext[Transactor]
          log.trace(decodeString(494338828, 494366397, 12317471845756L.toInt()) + t +
                    decodeString(494338829, -494361228, 12317471845756L.toInt()) + clock)
        }
        // Suspends until the local database reaches the received clock, so the caller resumes only
        // after the state that the clock describes.
        clock.await()
      }
    }
    catch (e: TimedOutWaitingForClockException) {
      if (log.isWarnEnabled) {
        log.warn(e, displayName + decodeString(494338818, -494370688, 12317471845756L.toInt()))
      }
      // The original timeout is kept as the cause.
      throw RpcCausalityTimeout(decodeString(494338819, 494358740, 12317471845756L.toInt()), e)
    }
  }

  /**
   * The slot is derived from index and methodSeed and masked to 16 bits. A cached result is
   * returned directly. Otherwise characters at even and odd positions are XOR-ed with two separate
   * running keys.
   */
  private fun decodeString(index: Int, keyBits: Int, methodSeed: Int): String {
    val slot = (index xor methodSeed xor 0xffffae76.toInt()) and 0xffff
    decodedStrings[slot]?.let { return it }
    val chars = encodedStrings[slot]!!.toCharArray()
    // The offset comes from a fixed table keyed by the low byte of the first character. Any value
    // not listed maps to 182.
    val offset = when (chars[0].code and 0xff) {
      0 -> 254; 1 -> 220; 2 -> 55; 3 -> 140; 4 -> 52; 5 -> 107; 6 -> 192; 7 -> 169; 8 -> 99; 9 -> 72
      10 -> 64; 11 -> 202; 12 -> 40; 13 -> 146; 14 -> 26; 15 -> 117; 16 -> 210; 17 -> 82; 18 -> 23; 19 -> 112
      20 -> 22; 21 -> 13; 22 -> 249; 23 -> 180; 24 -> 190; 25 -> 223; 26 -> 185; 27 -> 203; 28 -> 211; 29 -> 160
      30 -> 244; 31 -> 47; 32 -> 232; 33 -> 84; 34 -> 255; 35 -> 128; 36 -> 144; 37 -> 234; 38 -> 247; 39 -> 68
      40 -> 28; 41 -> 218; 42 -> 16; 43 -> 233; 44 -> 173; 45 -> 111; 46 -> 196; 47 -> 58; 48 -> 48; 49 -> 227
      50 -> 104; 51 -> 171; 52 -> 188; 53 -> 49; 54 -> 162; 55 -> 109; 56 -> 121; 57 -> 44; 58 -> 242; 59 -> 62
      60 -> 225; 61 -> 129; 62 -> 42; 63 -> 181; 64 -> 165; 65 -> 66; 66 -> 90; 67 -> 145; 68 -> 201; 69 -> 70
      70 -> 213; 71 -> 219; 72 -> 18; 73 -> 54; 74 -> 253; 75 -> 164; 76 -> 230; 77 -> 243; 78 -> 200; 79 -> 83
      80 -> 198; 81 -> 108; 82 -> 215; 83 -> 158; 84 -> 199; 85 -> 67; 86 -> 51; 87 -> 228; 88 -> 69; 89 -> 10
      90 -> 154; 91 -> 208; 92 -> 161; 93 -> 89; 94 -> 157; 95 -> 100; 96 -> 98; 97 -> 14; 98 -> 33; 99 -> 4
      100 -> 12; 101 -> 155; 102 -> 102; 103 -> 1; 104 -> 184; 105 -> 116; 106 -> 151; 107 -> 133; 108 -> 194; 109 -> 45
      110 -> 15; 111 -> 2; 112 -> 30; 113 -> 32; 114 -> 231; 115 -> 229; 116 -> 174; 117 -> 59; 118 -> 240; 119 -> 176
      120 -> 114; 121 -> 75; 122 -> 127; 123 -> 101; 124 -> 105; 125 -> 206; 126 -> 39; 127 -> 205; 128 -> 177; 129 -> 134
      130 -> 187; 131 -> 92; 132 -> 5; 133 -> 252; 134 -> 17; 135 -> 175; 136 -> 142; 137 -> 0; 138 -> 139; 139 -> 65
      140 -> 250; 141 -> 153; 142 -> 87; 143 -> 77; 144 -> 138; 145 -> 57; 146 -> 35; 147 -> 122; 148 -> 147; 149 -> 152
      150 -> 237; 151 -> 118; 152 -> 156; 153 -> 95; 154 -> 193; 155 -> 131; 156 -> 73; 157 -> 11; 158 -> 8; 159 -> 236
      160 -> 148; 161 -> 71; 162 -> 34; 163 -> 224; 164 -> 50; 165 -> 113; 166 -> 130; 167 -> 195; 168 -> 132; 169 -> 172
      170 -> 168; 171 -> 150; 172 -> 241; 173 -> 103; 174 -> 238; 175 -> 21; 176 -> 38; 177 -> 3; 178 -> 159; 179 -> 183
      180 -> 170; 181 -> 119; 182 -> 29; 183 -> 235; 184 -> 125; 185 -> 216; 186 -> 56; 187 -> 214; 188 -> 226; 189 -> 149
      190 -> 63; 191 -> 36; 192 -> 209; 193 -> 124; 194 -> 204; 195 -> 20; 196 -> 27; 197 -> 115; 198 -> 88; 199 -> 96
      200 -> 248; 201 -> 135; 202 -> 245; 203 -> 179; 204 -> 137; 205 -> 106; 206 -> 136; 207 -> 221; 208 -> 246; 209 -> 94
      210 -> 74; 211 -> 61; 212 -> 7; 213 -> 43; 214 -> 86; 215 -> 9; 216 -> 212; 217 -> 123; 218 -> 41; 219 -> 178
      220 -> 126; 221 -> 166; 222 -> 19; 223 -> 217; 224 -> 120; 225 -> 197; 226 -> 46; 227 -> 85; 228 -> 81; 229 -> 191
      230 -> 60; 231 -> 143; 232 -> 24; 233 -> 31; 234 -> 186; 235 -> 78; 236 -> 93; 237 -> 222; 238 -> 25; 239 -> 251
      240 -> 141; 241 -> 97; 242 -> 207; 243 -> 239; 244 -> 79; 245 -> 80; 246 -> 53; 247 -> 189; 248 -> 163; 249 -> 110
      250 -> 37; 251 -> 76; 252 -> 167; 253 -> 6; 254 -> 91
      else -> 182
    }
    val mixed = keyBits xor methodSeed
    // This subtraction wraps into 0..255. For example, a low byte of 10 with an offset of 30 gives
    // -20, which becomes 236.
    var evenKey = (mixed and 0xff) - offset
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - offset
    if (oddKey < 0) oddKey += 256
    for (pos in chars.indices) {
      if (pos % 2 == 0) {
        chars[pos] = (chars[pos].code xor evenKey).toChar()
        // Rotates the 8-bit key right by 3 and mixes in the character just produced, so each key
        // depends on the previous output at the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
      }
      else {
        chars[pos] = (chars[pos].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
      }
    }
    // The string is interned and cached, so later calls for the same slot skip decoding and return
    // the same instance.
    val decoded = String(chars).intern()
    decodedStrings[slot] = decoded
    return decoded
  }
}
