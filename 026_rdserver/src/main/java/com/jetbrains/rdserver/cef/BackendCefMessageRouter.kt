/*
 * Routes browser queries that arrive as RdCefQuery model objects to registered
 * CefMessageRouterHandler instances and turns the outcome into an RdCefQueryResponse. handleQuery
 * offers a query to the handlers in list order, and the first one that accepts it gets a
 * CompletableCefQueryCallback. That callback is stored in pendingQueries while the coroutine
 * awaits it. removeHandler and cancelPending cancel entries in that shared map under its monitor,
 * which ends the wait. Log and cancel texts come from a companion-held table that is unpacked when
 * the class loads and decoded once per index when first needed.
 */
package com.jetbrains.rdserver.cef

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.containers.MultiMap
import com.jetbrains.rd.ide.model.RdCefQuery
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import org.cef.browser.CefBrowser
import org.cef.browser.CefMessageRouter
import org.cef.handler.CefMessageRouterHandler

/**
 * Logger for this class; log() checks its debug level before any message text is built.
 */
internal val LOG = logger<BackendCefMessageRouter>()

internal class BackendCefMessageRouter(config: CefMessageRouter.CefMessageRouterConfig?) : CefMessageRouter(config) {
  companion object {
    /**
     * Cycled by position modulo 7 in unpackStrings and combined with the per-call key; the
     * position restarts at 0 for each chunk.
     */
    private val CHUNK_KEYS = intArrayOf(14, 37, 38, 126, 104, 34, 23)

    /**
     * Indexed in decodeString by the low byte of an entry's first char; getOrElse substitutes 245
     * for any index the table lacks.
     */
    private val SHIFT_TABLE = intArrayOf(
      234, 27, 78, 211, 215, 95, 20, 110, 181, 182,
      188, 165, 145, 226, 189, 30, 136, 148, 227, 7,
      71, 63, 122, 159, 214, 21, 59, 91, 199, 18,
      68, 137, 143, 151, 118, 247, 144, 19, 170, 180,
      141, 103, 6, 178, 52, 207, 139, 77, 131, 142,
      138, 0, 201, 115, 174, 123, 235, 116, 193, 107,
      219, 171, 74, 12, 96, 241, 150, 175, 108, 1,
      87, 124, 48, 149, 130, 98, 53, 41, 29, 112,
      172, 100, 186, 222, 212, 117, 183, 26, 3, 15,
      179, 86, 119, 113, 37, 164, 47, 231, 94, 66,
      97, 232, 210, 82, 246, 230, 43, 216, 154, 126,
      167, 14, 2, 191, 206, 51, 237, 38, 89, 120,
      161, 190, 8, 9, 203, 79, 85, 31, 250, 32,
      125, 60, 135, 187, 243, 239, 62, 157, 177, 22,
      35, 208, 5, 40, 146, 169, 90, 152, 251, 73,
      72, 197, 132, 213, 173, 255, 76, 10, 223, 205,
      92, 158, 140, 229, 127, 153, 84, 156, 105, 204,
      196, 69, 198, 129, 176, 248, 252, 46, 102, 202,
      67, 160, 70, 184, 61, 80, 34, 217, 99, 155,
      168, 13, 134, 192, 64, 106, 128, 185, 195, 93,
      23, 114, 166, 238, 4, 54, 11, 200, 111, 209,
      221, 75, 58, 228, 44, 28, 101, 81, 233, 65,
      240, 50, 224, 16, 49, 242, 83, 147, 36, 236,
      249, 244, 42, 253, 220, 17, 218, 57, 24, 55,
      104, 33, 162, 225, 45, 39, 163, 254, 109, 121,
      56, 133, 88, 194, 25
    )

    // Encoded string table, unpacked when the class is loaded and decoded on demand by decodeString
    private val encodedStrings = arrayOfNulls<String>(18)
    /**
     * Per-index cache filled by decodeString, where null means not yet decoded. Both arrays have
     * 18 slots, so a computed index of 18 or more throws.
     */
    private val decodedStrings = arrayOfNulls<String>(18)

    /**
     * The second call starts at the count returned by the first, so the two batches fill
     * consecutive slots without overwriting each other.
     */
    init {
      val count = unpackStrings("", 7, 85, encodedStrings, 0)
      unpackStrings("", 17, 78, encodedStrings, count)
    }

    // Data is a sequence of chunks, each one after the first prefixed by its length as a char
    private fun unpackStrings(data: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // Returns the next free slot in target, so a caller can chain another batch after it.
      var count = start
      var length = firstLength
      var offset = 0
      while (true) {
        val chars = data.substring(offset, offset + length).toCharArray()
        for (pos in chars.indices) {
          // Example: at pos 9 the char is XORed with key xor CHUNK_KEYS[2].
          chars[pos] = (chars[pos].code xor (key xor CHUNK_KEYS[pos % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        // Ending exactly at data.length stops the loop; otherwise the next char is read as the
        // following chunk's length and skipped. For example, a first chunk of 7 covers data[0..6],
        // data[7] holds the next length, and that chunk starts at 8.
        if (offset >= data.length) {
          return count
        }
        length = data[offset].code
        offset++
      }
    }
  }

  // Empty override, so the base router's dispose logic is not run for this instance.
  override fun dispose() {
  }

  // Copy-on-write lets handleQuery iterate over a snapshot while handlers are added or removed
  // concurrently.
  private val handlers = CopyOnWriteArrayList<CefMessageRouterHandler>()

  // MultiMap is not synchronized itself; every access in this class locks on this instance.
  private val pendingQueries = MultiMap<CefMessageRouterHandler, CompletableCefQueryCallback>()

  // With first set, the handler goes to index 0 and is offered queries before the existing ones.
  // Duplicates are not checked, and the result is true in every case.
  override fun addHandler(handler: CefMessageRouterHandler, first: Boolean): Boolean {
    handlers.apply {
      if (first) add(0, handler) else add(handler)
    }
    return true
  }

  // Pending callbacks are cancelled only when the handler was actually in the list.
  override fun removeHandler(handler: CefMessageRouterHandler): Boolean {
    val removed = handlers.remove(handler)
    if (removed) {
      // If the event handler is removed while query callbacks are still pending for it then cancel the query
      synchronized(pendingQueries) {
        for (callback in pendingQueries[handler]) {
          callback.cancel(decodeString(-1226_684_130 - -17_250, -1226_684_130 - -23_390, 91_982_246_251_815L.toInt()))
        }
      }
    }
    return removed
  }

  // A null browser or a null handler matches any value, so passing both as null cancels every
  // pending query.
  override fun cancelPending(browser: CefBrowser?, handler: CefMessageRouterHandler?) {
    synchronized(pendingQueries) {
      for ((h, callbacks) in pendingQueries.entrySet()) {
        if (handler != null && handler != h) {
          continue
        }

        for (callback in callbacks) {
          if (browser == null || browser == callback.browser) {
            callback.cancel(decodeString(363_588_180 + (-18681).toChar().code, -363_588_180 + -(-18091).toChar().code, 117_651_675_488_505L.toInt()))
          }
        }
      }
    }
  }

  suspend fun handleQuery(browser: CefBrowser, query: RdCefQuery): RdCefQueryResponse {
    log(browser, query) {
      decodeString(-875_023_320 - -20_512, -875_023_320 - -(-17_432).toChar().code, 127_119_022_032_359L.toInt()) + query.persistent +
      decodeString(-875_023_320 - -20_519, -875_023_320 - -(-26_482).toChar().code, 127_119_022_032_359L.toInt()) + query.request
    }

    // Converted once and shared by every handler that is tried.
    val frame = query.frame.fromModel()

    for (handler in handlers) {
      val callback = CompletableCefQueryCallback(browser)
      // A handler that returns false is skipped, and its fresh callback is discarded.
      if (handler.onQuery(browser, frame, query.queryId, query.request, query.persistent, callback)) {
        log(browser, query) {
          decodeString(1_143_847_890 - (-6_138).toChar().code, 1_143_716_820 + (-13_511).toChar().code, 2_567_246_664_293L.toInt()) + handler
        }
        // Registered before awaiting so that removeHandler or cancelPending can reach and cancel
        // it.
        synchronized(pendingQueries) {
          pendingQueries.putValue(handler, callback)
        }
        val response = try {
          callback.await()
        }
        catch (e: CancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) {
            decodeString(287_436_510 - (-16_288).toChar().code, -287_436_510 - -(-25_242).toChar().code, 124_089_907_720_148L.toInt())
          }
          throw e
        }
        catch (e: OurCancellationException) {
          handler.onQueryCanceled(browser, frame, query.queryId)
          log(browser, query) {
            decodeString(-1_638_375_000 + -(-23_531).toChar().code, 1_638_375_000 + (-20_767).toChar().code, 87_395_632_954_424L.toInt()) + e.message
          }

          return RdCefQueryFailure(
            -1,
            e.message
          )
        }
        finally {
          // Runs on success, on either cancellation and on any other exception, so no stale
          // callback stays registered.
          synchronized(pendingQueries) {
            pendingQueries.remove(handler, callback)
          }
        }
        log(browser, query) {
          decodeString(1_685_429_130 + (-922).toChar().code, -1_685_560_200 - -(-18_571).toChar().code, 78_467_366_983_236L.toInt()) + response
        }
        return response
      }
    }

    // Reached only when no handler accepted the query.
    log(browser, query) {
      decodeString(-915_392_880 - -(-3_967).toChar().code, -915_392_880 - -(-11_958).toChar().code, 109_526_876_333_732L.toInt())
    }
    return RdCefQueryFailure(-1, null )
  }

  // The messageProvider lambda is invoked only when debug logging is on, so building its string
  // costs nothing otherwise.
  private fun log(browser: CefBrowser, query: RdCefQuery, messageProvider: () -> String) {
    if (LOG.isDebugEnabled) {
      LOG.debug(
        decodeString(-1_233_499_770 + -(-12_535).toChar().code, -1_233_499_770 + -(-11_140).toChar().code, 55_539_455_687_633L.toInt()) + browser.identifier +
        decodeString(-1_233_499_770 + -(-12_534).toChar().code, 1_233_499_770 + (-6_464).toChar().code, 55_539_455_687_633L.toInt()) + query.queryId +
        decodeString(-1_233_499_770 + -(-12_537).toChar().code, -1_233_630_840 - -(-259).toChar().code, 55_539_455_687_633L.toInt()) + messageProvider()
      )
    }
  }

  private fun decodeString(indexKey: Int, charKey: Int, mask: Int): String {
    // Only the low 16 bits of the XOR are used as the index, and the decoded result is cached
    // there.
    val index = (indexKey xor mask xor 33188) and 65535
    if (decodedStrings[index] == null) {
      val array: CharArray = encodedStrings[index]!!.toCharArray()
      val shift = SHIFT_TABLE.getOrElse((array[0]).code and 255){245}
      val low = (charKey xor mask) and 255
      // evenKey comes from the low byte of charKey xor mask and oddKey from bits 8–15, each
      // reduced by shift and wrapped into 0..255. For example, a low byte of 10 with shift 20
      // gives -10, then 246.
      var evenKey = low - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      val high = (charKey xor mask) and 65535 ushr 8
      var oddKey = high - shift
      if (oddKey < 0) {
        oddKey += 256
      }

      for (pos in array.indices) {
        val ch = array[pos]
        if (pos % 2 == 0) {
          array[pos] = (ch.code xor evenKey).toChar()
          // The 8-bit key is rotated right by 3 and XORed with the char just decoded, so each key
          // depends on the earlier plain chars at positions of the same parity.
          evenKey = (evenKey ushr 3 or (evenKey shl 5)) xor array[pos].code and 255
        }
        else {
          array[pos] = (ch.code xor oddKey).toChar()
          oddKey = (oddKey ushr 3 or (oddKey shl 5)) xor array[pos].code and 255
        }
      }

      decodedStrings[index] = String(array).intern()
    }

    return decodedStrings[index]!!
  }
}
