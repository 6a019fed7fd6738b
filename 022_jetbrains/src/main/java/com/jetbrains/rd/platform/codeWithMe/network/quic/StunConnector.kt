/*
 * Finds the public address that a local UDP socket is seen from, by sending STUN Binding Requests
 * to one or more servers and reading the mapped address out of their responses.
 * maintainStunServerConnection starts one daemon thread per server that resends the request every
 * pingDelay until its lifetime ends. addStunPacketsHandler listens on the same socket for that
 * server's packets and passes each parsed address to a callback that completes a future.
 * getStunnedAddress runs this over a list of servers under one nested lifetime and returns the
 * first address reported, or null on timeout or failure.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.Formats
import com.jetbrains.codeWithMe.model.ReflectionBridge
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import de.javawi.jstun.attribute.ChangeRequest
import de.javawi.jstun.attribute.MappedAddress
import de.javawi.jstun.attribute.MessageAttributeInterface
import de.javawi.jstun.header.MessageHeader
import de.javawi.jstun.header.MessageHeaderInterface
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.time.withTimeout

object StunConnector {
  private val encodedStrings = decodeStringTable()
  /**
   * Filled on first use by decryptString at the same index as encodedStrings, and reused on later
   * calls.
   */
  private val decodedStrings = arrayOfNulls<String>(36)
  /**
   * decryptString indexes this table by the low byte of an encoded entry's first character to get
   * the shift applied to both of its starting keys.
   */
  private val switchTable = intArrayOf(124, 56, 76, 239, 54, 189, 133, 59, 2, 65, 153, 213, 136, 207, 78, 151, 195, 178, 181, 248, 184, 176, 129, 26, 186, 44, 45, 164, 253, 95, 96, 98, 201, 32, 135, 243, 70, 167, 82, 87, 146, 117, 236, 21, 214, 122, 242, 23, 172, 227, 244, 230, 84, 39, 125, 203, 171, 142, 34, 108, 17, 89, 238, 157, 101, 168, 169, 43, 237, 158, 138, 119, 114, 246, 35, 251, 66, 204, 175, 67, 61, 40, 217, 79, 81, 97, 144, 247, 211, 51, 147, 250, 106, 55, 219, 141, 11, 36, 225, 159, 19, 14, 88, 15, 199, 198, 196, 155, 233, 24, 137, 187, 163, 13, 3, 190, 194, 6, 180, 50, 49, 48, 5, 4, 188, 37, 93, 94, 57, 10, 109, 148, 215, 127, 58, 22, 128, 68, 197, 69, 86, 123, 179, 156, 191, 120, 73, 64, 46, 206, 139, 41, 63, 25, 111, 38, 71, 132, 173, 165, 228, 252, 134, 232, 28, 222, 80, 223, 60, 166, 92, 209, 140, 216, 150, 212, 52, 30, 18, 33, 145, 121, 224, 100, 130, 221, 220, 240, 116, 74, 200, 27, 161, 42, 162, 182, 107, 229, 8, 110, 53, 205, 185, 20, 177, 75, 83, 154, 7, 0, 202, 115, 102, 99, 208, 77, 12, 62, 218, 210, 226, 193, 47, 113, 174, 104, 112, 160, 16, 131, 31, 231, 255, 235, 118, 249, 85, 72, 183, 29, 152, 90, 143, 170, 192, 91, 149, 9, 234, 254, 126, 105, 103, 241, 245)

  private val logger = Logger.getInstance(javaClass)

  fun maintainStunServerConnection(
    lifetime: Lifetime,
    socket: IDatagramSocketWrapper,
    stunTurnUrl: StunTurnUrl,
    pingDelay: Duration = Duration.ofSeconds(1)
  ): CompletableFuture<InetSocketAddress> {
    val future = CompletableFuture<InetSocketAddress>()
    // The thread name also prefixes the log lines that this thread writes further down.
    var stunThreadName = decryptString(727192712, 727201138, -727199575) + socket.localAddress

    val stunThread = thread(isDaemon = true, name = stunThreadName) {
      try {
        logger.info(decryptString(-994409206, -994379837, 994394405) + stunTurnUrl)
          // The host is resolved once, before the loop. A resolution failure lands in the
          // Throwable catch below, and the future is then never completed by this thread.
          val address = InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)
          // The lifetime can end during the DNS lookup. Returning here avoids registering a
          // handler or sending anything for a dead lifetime.
          if (lifetime.isNotAlive) {
            logger.debug(stunThreadName + decryptString(-994409205, 994398651, 994394405))
            return@thread
          }
          // The handler is registered before the first send so that an early response is not
          // missed. It runs for every response, but only the first call to future.complete has any
          // effect.
          addStunPacketsHandler(lifetime, socket, stunTurnUrl) { address ->
            future.complete(address)
          }
        // The request is built once, and the same bytes are resent on every pass.
        val msg = MessageHeader(MessageHeaderInterface.MessageHeaderType.BindingRequest)
        msg.addMessageAttribute(ChangeRequest())
        val data = msg.bytes
        // Thread.interrupted clears the flag it reads. An interrupt that arrives during sleep
        // instead throws InterruptedException, which the outer catch handles.
        while (lifetime.isAlive && !Thread.interrupted()) {
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-994409204, -994394936, 994394405) + stunTurnUrl.protocol.name + decryptString(-994409203, -994403457, 994394405) + socket.localAddress + decryptString(-994409202, 994401661, 994394405) + address)
          }
          // A failed send is only logged, and the loop retries after the delay, so a passing
          // network error does not end the pinging.
          try {
            socket.send(data, address)
          }
          catch (t: Throwable) {
            logger.debug(decryptString(-994409201, -994397479, 994394405) + stunTurnUrl.protocol.name + decryptString(-994409200, 994386232, 994394405) + socket.localAddress + decryptString(-994409199, 994380953, 994394405) + address + decryptString(-994409198, -994388480, 994394405) + t.message, t)
          }
          // With the default delay of one second, each server receives one request per second
          // until the lifetime ends.
          Thread.sleep(pingDelay.toMillis())
        }
      }
      catch (e: InterruptedException) {
        // Interruption is treated as a normal stop, so it is only traced and not reported as an
        // error.
        if (logger.isTraceEnabled) {
          logger.trace(stunThreadName + decryptString(-994409197, -994409769, 994394405))
        }
      }
      catch (e: Throwable) {
        logger.error(stunThreadName + decryptString(-994409196, 994378279, 994394405) + e.message, e)
      }
    }

    // On termination the thread is joined through ThreadUtil. The loop also checks the lifetime on
    // each pass, so it leaves after its current sleep at the latest.
    lifetime.onTermination {
      ThreadUtil.gracefullyJoinThread(stunThread)
    }

    // The returned future is only ever completed normally, with a mapped address. If no response
    // arrives, it stays pending.
    return future
  }

  /**
   * Returns the first mapped address reported by any of the servers. It returns null when the
   * timeout passes or when the combined future of all servers fails.
   */
  suspend fun getStunnedAddress(lifetime: Lifetime,
                                servers: List<StunTurnUrl>,
                                socket: IDatagramSocketWrapper,
                                timeout: Duration = Duration.ofSeconds(4)): InetSocketAddress? {
    val addressFuture = CompletableFuture<InetSocketAddress>()

    // start time, looked up through the reflection bridge
    val startTimeArguments = ReflectionBridge.invocationArguments()
    val startTimeMethod = ReflectionBridge.resolveMethod(6541110804278772537L, 12154659101455L)
    // Unwrapping InvocationTargetException means the caller sees the invoked method's own
    // exception, not the reflection wrapper.
    val startTime = try {
      startTimeMethod.invoke(null, *startTimeArguments) as Long
    }
    catch (e: InvocationTargetException) {
      throw e.targetException
    }

    // Every per-server thread and packet handler hangs off this nested lifetime. Terminating it in
    // finally stops them all on success, timeout, failure or coroutine cancellation.
    val nested = lifetime.createNested()
    try {
      val stunLifetime = nested.lifetime
      val futures = servers.map { server ->
        if (logger.isDebugEnabled) {
          logger.debug(decryptString(98344751, -98344749, -98346225) + server, null)
        }
        val future = maintainStunServerConnection(stunLifetime, socket, server)
        future.whenComplete { serverAddress, throwable ->
          if (logger.isTraceEnabled) {
            logger.trace(decryptString(-1553888139, 1553864875, 1553877061) + serverAddress)
          }
          if (throwable != null) {
            logger.error(decryptString(-1553888138, -1553868098, 1553877061) + server + "", throwable)
          } else {
            // The logged figure is currentTime minus startTime. For example, readings of 1200 and
            // 1500 log 300.
            val currentTimeArguments = ReflectionBridge.invocationArguments()
            val currentTimeMethod = ReflectionBridge.resolveMethod(5299849409951731827L, 108191780063301L)
            val currentTime = try {
              currentTimeMethod.invoke(null, *currentTimeArguments) as Long
            }
            catch (e: InvocationTargetException) {
              throw e.targetException
            }
            logger.info(decryptString(-1553888137, 1553882549, 1553877061) + serverAddress + decryptString(-1553888136, 1553873395, 1553877061) + server + decryptString(-1553888135, 1553858588, 1553877061) + (currentTime - startTime) + decryptString(-1553888134, 1553885223, 1553877061))
            // The first server to answer wins, and completions from the other servers are ignored.
            addressFuture.complete(serverAddress)
          }
        }
      }

      // Only a failure resolves the result to null here. When the futures succeed, addressFuture
      // has already been completed with an address.
      CompletableFuture.allOf(*futures.toTypedArray()).whenComplete { unit, throwable ->
        if (throwable != null) {
          addressFuture.complete(null)
        }
      }

      val serverAddress = try {
          // withTimeout cancels the await once the timeout runs out, which is four seconds by
          // default.
          withTimeout(timeout) {
          addressFuture.await()
        }
      } catch (e: TimeoutCancellationException) {
        logger.info(decryptString(98344748, 98340435, -98346225) + Formats.formatDuration(timeout))
        null
      }
      // A null here means either the timeout or the failure path above.
      if (serverAddress == null) {
        logger.info(decryptString(98344749, -98339011, -98346225) + servers)
      }
      return serverAddress
    }
    finally {
      nested.terminate()
    }
  }

  private fun addStunPacketsHandler(lifetime: Lifetime, socketWrapper: IDatagramSocketWrapper, stunTurnUrl: StunTurnUrl, handler: (InetSocketAddress) -> Unit) {
    // The closure captures this flag, so the first mapped address from this server is logged at
    // info and every later one only at trace.
    var loggedMappedAddress = false
    // Only packets from this exact resolved server address reach the callback. The host is
    // resolved here separately from the sending thread.
    socketWrapper.adviseOnSpecificAddressPackets(lifetime, InetSocketAddress(InetAddress.getByName(stunTurnUrl.host), stunTurnUrl.portNotNull)) { data ->
      val msg = MessageHeader(MessageHeaderInterface.MessageHeaderType.BindingResponse)
      try {
        // A malformed response is logged and dropped, and listening continues for the next packet.
        msg.parseAttributes(data)
      }
      catch (t: Throwable) {
        logger.warn(decryptString(2083320119, -2083320203, -2083310322) + stunTurnUrl.protocol.name + decryptString(2083320118, -2083297145, -2083310322) + stunTurnUrl.host + decryptString(2083320127, -2083293684, -2083310322) + t.message, t)
        return@adviseOnSpecificAddressPackets
      }
      // Responses that carry no MappedAddress attribute are skipped silently.
      val rawMappedAddress = msg.getMessageAttribute(MessageAttributeInterface.MessageAttributeType.MappedAddress) as? MappedAddress
        ?: return@adviseOnSpecificAddressPackets
      val mappedAddress = InetSocketAddress(rawMappedAddress.address.inetAddress, rawMappedAddress.port)
      if (loggedMappedAddress) {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(2083320116, 2083304735, -2083310322) + stunTurnUrl.protocol.name + decryptString(2083320075, 2083313033, -2083310322) + mappedAddress)
        }
      } else {
        logger.info(decryptString(2083320074, -2083314604, -2083310322) + stunTurnUrl.protocol.name + decryptString(2083320073, 2083319127, -2083310322) + mappedAddress)
        loggedMappedAddress = true
      }
      // The handler is called for every valid response, not just the first one.
      handler(mappedAddress)
    }
  }

  // Expands the packed string table: each segment holds chunks, every chunk after the first prefixed by its length
  private fun decodeStringTable(): Array<String?> {
    val table = arrayOfNulls<String>(36)
    val segments = arrayOf("", "")
    val firstChunkLengths = intArrayOf(8, 9)
    val segmentKeys = intArrayOf(106, 101)
    val positionKeys = intArrayOf(22, 89, 104, 33, 41, 37, 33)
    var count = 0
    for (segment in segments.indices) {
      val data = segments[segment]
      var chunkLength = firstChunkLengths[segment]
      var position = 0
      while (true) {
        val chars = data.substring(position, position + chunkLength).toCharArray()
        for (index in chars.indices) {
          // Each character is XORed with the segment's key combined with a position key that
          // repeats every seven characters.
          chars[index] = (chars[index].code xor (segmentKeys[segment] xor positionKeys[index % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        position += chunkLength
        if (position >= data.length) {
          break
        }
        chunkLength = data[position].code
        position++
      }
    }
    return table
  }

  private fun decryptString(i1: Int, i2: Int, i3: Int): String {
        // The index comes from the low 16 bits of i1 XOR i3 XOR a fixed mask, and it must fall
        // within the 36 table slots.
        val i4 = (i1 xor i3 xor 0xFFFFC425.toInt()) and 0xFFFF
        if (decodedStrings[i4] == null) {
            val cArr = encodedStrings[i4]!!.toCharArray()
            val i5 = switchTable.getOrElse(cArr[0].code and 0xFF) { 1 }
            val i6 = i5
            val i7 = i2 xor i3
            // The two starting keys are the low and high byte of i2 XOR i3, each reduced by the
            // shift and wrapped into 0..255. For example, a byte of 10 with a shift of 20 gives
            // -10, which wraps to 246.
            var i8 = (i7 and 0xFF) - i6
            if (i8 < 0) {
                i8 += 256
            }
            var i9 = ((i7 and 0xFFFF) ushr 8) - i6
            if (i9 < 0) {
                i9 += 256
            }
            // Characters at even positions use the first key and those at odd positions the
            // second. After each character, its key is rotated within a byte and mixed with the
            // decoded character, so every output depends on the earlier ones of the same parity.
            cArr.indices.forEach {
                if (it % 2 == 0) {
                    cArr[it] = (cArr[it].code xor i8).toChar()
                    i8 = 0xFF and (i8 shl 5 or (i8 ushr 3) xor cArr[it].code)
                } else {
                    cArr[it] = (cArr[it].code xor i9).toChar()
                    i9 = 0xFF and (i9 shl 5 or (i9 ushr 3) xor cArr[it].code)
                }
            }
            // The decoded text is interned and cached, so later calls for the same index skip
            // decoding altogether.
            decodedStrings[i4] = String(cArr).intern()
        }
        return decodedStrings[i4]!!
    }
}
