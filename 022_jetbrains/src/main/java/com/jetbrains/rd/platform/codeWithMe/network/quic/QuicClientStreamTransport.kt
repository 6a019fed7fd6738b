/*
 * Runs a QUIC client connection to one peer over a shared datagram socket, driving the native
 * quiche library through JNA and exposing the connection as blocking byte-array queues. The
 * constructor subscribes to datagrams from the peer, creates the native connection and starts one
 * daemon thread that owns it until it frees it on exit. Each thread iteration waits on wakeupQueue
 * up to quiche's timer, feeds queued datagrams in, runs timeout handling and updates
 * myConnectionState. It then drains readable streams into receivedQueue, pushes toSendQueue onto
 * stream 4 and flushes outgoing packets to the peer. Other threads talk to it only by adding to
 * the queues, and every log text comes from a companion string table filled on first use.
 */
package com.jetbrains.rd.platform.codeWithMe.network.quic

import com.intellij.openapi.diagnostic.trace
import com.jetbrains.quiche.stubs.quiche_recv_info
import com.jetbrains.quiche.stubs.quiche_send_info
import com.jetbrains.rd.platform.codeWithMe.events.ActiveState
import com.jetbrains.rd.platform.codeWithMe.events.ClosedEvent
import com.jetbrains.rd.platform.codeWithMe.events.ConnectedEvent
import com.jetbrains.rd.platform.codeWithMe.events.DisconnectedState
import com.jetbrains.rd.platform.codeWithMe.events.LockedProperty
import com.jetbrains.rd.platform.codeWithMe.network.IDatagramSocketWrapper
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.assertQuicheError
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.getQuicheErrorName
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.isQuicheErrDone
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.toBoolean
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.toByte
import com.jetbrains.rd.platform.codeWithMe.network.quic.QuicheCommon.toNativeSize
import com.jetbrains.rd.platform.codeWithMe.util.ThreadUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.string.printToString
import com.ochafik.lang.jnaerator.runtime.NativeSize
import com.sun.jna.Memory
import com.sun.jna.Pointer
import com.sun.jna.ptr.LongByReference
import com.sun.jna.ptr.PointerByReference
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.BlockingDeque
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.random.Random

/**
 * Client side of a QUIC stream transport; every quiche call on connection is made from the thread
 * started in init, so the native handle is never touched concurrently by this class.
 */
class QuicClientStreamTransport(
  private val lifetime: Lifetime,
  private val localSocket: IDatagramSocketWrapper,
  private val peer: InetSocketAddress,
  private val hostName: String,
  private val idleTimeout: Duration
) : QuicStreamTransport() {
  /**
   * Combines a string from the table with the peer address; it prefixes every log line of this
   * transport.
   */
  override val name: String = "${decrypt(721359201, 721372660, 92110590007318L.toInt())}$peer"

  /**
   * State published through getConnected; the QUIC thread moves it from DisconnectedState to
   * ConnectedEvent, ClosedEvent or an ActiveState carrying the failure, and lifetime termination
   * sets ClosedEvent as the final state.
   */
  private val myConnectionState = LockedProperty()
  /**
   * Hand-off from the socket callback thread to the QUIC thread; the QUIC thread empties it
   * completely on each iteration.
   */
  private val socketReceivedDatagrams: LinkedBlockingQueue<Pair<InetSocketAddress, ByteArray>> = LinkedBlockingQueue()
  /**
   * Stream data read from the peer, one array per quiche_conn_stream_recv call, so array
   * boundaries follow those reads and not the peer's writes.
   */
  override val receivedQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque<ByteArray>()
  /**
   * Outgoing payloads; its head may be an unsent remainder pushed back by addToSendQueue, which
   * keeps byte order on the stream.
   */
  override val toSendQueue: BlockingDeque<ByteArray> = LinkedBlockingDeque()
  /**
   * The Boolean values carry no meaning; any element only ends the QUIC thread's timed poll early.
   */
  override val wakeupQueue: BlockingDeque<Boolean> = LinkedBlockingDeque()
  private val localSockAddress: SockAddrI
  private val peerSockAddr: SockAddrI
  /**
   * Native quiche connection handle, created in init and freed only in quicThread's finally block.
   */
  private val connection: PointerByReference

  /**
   * The address fields must be set before quicConnection reads them, and the socket listeners are
   * attached before the thread starts so no early datagram from the peer is lost.
   */
  init {
    val stringKey = 92110590007318L.toInt()
    localSockAddress = localSocket.localAddress!!.quicheSockAddr
    peerSockAddr = peer.quicheSockAddr

    // Logs every transition together with the value it replaced.
    myConnectionState.adviseWithPrev(lifetime) { previous, current ->
      logger.info(describeStateChange(previous.asNullable, current))
    }

    // Runs on the socket's thread and only queues the bytes and wakes the QUIC thread, which does
    // all native work.
    localSocket.adviseOnSpecificAddressPackets(lifetime, peer) { datagramBytes ->
      val packetKey = 25102442649320L.toInt()
      logger.trace {
        "$name${decrypt(-1641209940, -1641199459, packetKey)}${peer.printToString()}${decrypt(-1641209939, -1641193203, packetKey)}${datagramBytes.size}"
      }
      // Tagged with peer because this subscription only delivers datagrams from that address.
      socketReceivedDatagrams.add(peer to datagramBytes)
      wakeupQueue.add(true)
    }

    // Common routine for logging when receiving datagrams
    localSocket.adviseOnRemainingPackets(lifetime) { address, datagramBytes ->
      val remainingKey = 85514727205150L.toInt()
      logger.trace {
        "$name${decrypt(1928355926, -1928357218, remainingKey)}${address.printToString()}${decrypt(1928355931, 1928339195, remainingKey)}${datagramBytes.size}"
      }
    }

    // Wakes the QUIC thread up for its first iteration
    wakeupQueue.add(true)

    // Created before the thread starts, so quicThread always sees an initialized handle.
    connection = quicConnection()

    logger.trace { "$name${decrypt(721359202, 721358884, stringKey)}" }

    // A daemon thread does not keep the JVM alive; priority 10 equals Thread.MAX_PRIORITY.
    val thread = thread(isDaemon = true, name = "${decrypt(721359203, -721361923, stringKey)}$peer", priority = 10) {
      quicThread()
    }

    // The thread notices termination only after its current poll returns, because it checks
    // lifetime.isNotAlive after waking.
    lifetime.onTermination {
      val terminationKey = 15582239365643L.toInt()
      logger.trace { "$name${decrypt(98030402, 98020977, terminationKey)}" }
      ThreadUtil.gracefullyJoinThread(thread)
      // Set after the join so that no state change from the QUIC thread can follow the final
      // ClosedEvent.
      myConnectionState.setFinalState(ClosedEvent)
    }
  }

  /**
   * Returns the live property itself, so callers observe later transitions.
   */
  override fun getConnected(): LockedProperty {
    return myConnectionState
  }

  /**
   * Builds a quiche config with the idle timeout and two application protocols from the string
   * table, then starts a client handshake toward peer from the local socket address.
   */
  private fun quicConnection(): PointerByReference {
    val stringKey = 112043735922725L.toInt()
    // A new random 16-byte source connection ID for each transport instance.
    val scid = Random.nextBytes(16)

    val config = QuicheConfig()
    config.setCommonSensibleOptions(idleTimeout)
    config.setSupportedProtocols(decrypt(924086623, 924066896, stringKey), decrypt(924086622, 924069772, stringKey))

    val conn = Quiche.library.quiche_connect(
      /* server_name = */ hostName,
      /* scid = */ scid,
      /* scid_len = */ NativeSize(scid.size.toLong()),
      /* local = */ localSockAddress.quicheSockAddr,
      /* local_len = */ localSockAddress.nativeSize,
      /* peer = */ peerSockAddr.quicheSockAddr,
      /* peer_len = */ peerSockAddr.nativeSize,
      /* config = */ config.pointer
    )

    return conn
  }

  /**
   * Event loop owning connection: wait, feed input, handle timers and state, read streams, queue
   * writes, flush packets, and repeat while the state is open. Any exit path frees the native
   * connection.
   */
  private fun quicThread() {
    val stringKey = 89735691507544L.toInt()
    // 512 bytes of native memory backing the quiche_send_info filled by every quiche_conn_send
    // call; it is reused for each packet and zero-filled in finally.
    val quicheSendInfoStructForNativeCalls = Memory(512L)

    // Leaving the loop normally and leaving it through an exception log different messages
    var exitedNormally = false
    try {
      // One 64 KiB buffer shared by stream reads and packet output; each result is copied out with
      // copyOf before the next call overwrites the backing array.
      val network_data = ByteBuffer.allocate(65536)

      // Receives the one-byte fin flag from quiche_conn_stream_recv.
      val fin = ByteBuffer.allocate(1)

      logger.info("$name${decrypt(939810337, -939787497, stringKey)}")

      while (LockedProperty.isOpen(myConnectionState)) {
        logger.trace {
          val timeout = Quiche.library.quiche_conn_timeout_as_millis(connection)
          "$name${decrypt(939810342, -939797379, stringKey)}$timeout${decrypt(939810343, -939790059, stringKey)}"
        }

        // A negative timer value read as a signed long is replaced by one second, so the poll
        // always gets a non-negative wait; for example, -1 becomes 1000000000 ns.
        val wait_timeout = Quiche.library.quiche_conn_timeout_as_nanos(connection)
        val realTimeoutToWait = if (wait_timeout < 0) {
          1000000000L // 1 second
        } else {
          wait_timeout
        }
        // Returns early on any wakeup element; the value is ignored and a timeout simply runs the
        // iteration.
        wakeupQueue.poll(realTimeoutToWait, TimeUnit.NANOSECONDS)

        // Checked again after the wait because termination or a state change may have happened
        // while blocked.
        if (lifetime.isNotAlive || !LockedProperty.isOpen(myConnectionState)) {
          logger.info(
            "$name${decrypt(939810340, -939807719, stringKey)}${myConnectionState.value}${decrypt(939810341, -939807264, stringKey)}${lifetime.isAlive}"
          )
          break
        }

        // Try to receive and process incoming packets from remote side
        while (true) {
          // poll returns null once the queue is empty, which ends the drain.
          val maybeNewDatagram = socketReceivedDatagrams.poll() ?: break
          logger.trace {
            "$name${decrypt(939810362, 939797590, stringKey)}${maybeNewDatagram.first.printToString()}${decrypt(939810363, -939805250, stringKey)}${maybeNewDatagram.second.size.toNativeSize()}"
          }
          // Describes the datagram as going from peer to the local address, matching the addresses
          // the connection was created with.
          val recvInfo = quiche_recv_info(
            /* from: */ peerSockAddr.quicheSockAddr,
            /* from_len: */ peerSockAddr.size(),
            /* to: */ localSockAddress.quicheSockAddr,
            /* to_len: */ localSockAddress.size()
          )
          val readBytes = Quiche.library.quiche_conn_recv(
            /* conn = */ connection,
            /* buf = */ ByteBuffer.wrap(maybeNewDatagram.second),
            /* buf_len = */ maybeNewDatagram.second.size.toNativeSize(),
            /* info = */ recvInfo
          ).toLong()
          assertQuicheError(decrypt(939810360, -939790018, stringKey), readBytes)
        }

        // Check if connection has timed out
        Quiche.library.quiche_conn_on_timeout(connection)

        // Mark the connection as connected once the handshake is done
        if (myConnectionState.value == DisconnectedState) {
          // Queried only while still in DisconnectedState, so ConnectedEvent is set at most once
          // from here.
          val establishedEvent = Quiche.library.quiche_conn_is_established(connection).toBoolean()
          logger.trace { "$name${decrypt(939810361, -939797697, stringKey)}$establishedEvent" }
          if (establishedEvent) {
            myConnectionState.set(ConnectedEvent)
          }
        }

        // Closed QUIC connection ends the main loop for a connected or a not yet connected state
        if (Quiche.library.quiche_conn_is_closed(connection).toBoolean()) {
          // A close after the handshake ends normally with ClosedEvent; a close before it is
          // reported as a QuicTimeoutException inside ActiveState; for any other state the loop
          // goes on and relies on the isOpen check.
          val state = myConnectionState.value
          if (state == ConnectedEvent) {
            myConnectionState.set(ClosedEvent)
            break
          } else if (state == DisconnectedState) {
            val exc = QuicTimeoutException(decrypt(939810366, -939815785, stringKey))
            myConnectionState.set(ActiveState(exc))
            break
          }
        }

        // Stream data is read only once the connection counts as connected.
        if (LockedProperty.isConnected(myConnectionState)) {

          // Try to check if there is any received packets in the queue and process them
          val readableIterators = Quiche.library.quiche_conn_readable(connection)
          try {
            val streamIdHolder = LongByReference()

            // Each true result puts the next readable stream ID into streamIdHolder.
            while (Quiche.library.quiche_stream_iter_next(readableIterators, streamIdHolder).toBoolean()) {
              // - quiche_stream_iter_next retrieves next stream id from iterator
              val recvBytes = Quiche.library.quiche_conn_stream_recv(
                /* conn = */ connection,
                /* stream_id = */ streamIdHolder.value,
                /* out = */ network_data,
                /* buf_len = */ network_data.capacity().toNativeSize(),
                /* fin = */ fin
              ).toLong()
              assertQuicheError(decrypt(939810367, -939812943, stringKey), recvBytes)
              logger.trace {
                "$name${decrypt(939810364, 939797511, stringKey)}${streamIdHolder.value} $recvBytes${decrypt(939810365, -939816026, stringKey)}"
              }
              // Copies just the bytes read; a 1200-byte read yields a 1200-byte array, independent
              // of later reuse of network_data.
              receivedQueue.add(network_data.array().copyOf(recvBytes.toInt()))
              // A fin from the peer closes the whole connection as an application close with error
              // code 0 and no reason.
              if (fin.get(0).toBoolean()) {
                logger.info("$name${decrypt(939810354, -939786728, stringKey)}")
                val closeResult = Quiche.library.quiche_conn_close(
                  connection, true.toByte(), 0L, Pointer.NULL, 0.toNativeSize()
                )
                if (closeResult < 0) {
                  logger.warn("${decrypt(939810355, 939818970, stringKey)}${getQuicheErrorName(closeResult)}")
                }
                myConnectionState.set(ClosedEvent)
                // Leaves only the stream loop; the rest of this iteration still runs, so the
                // packets quiche builds for the close are flushed below.
                break
              }
            }
          }
          finally {
            Quiche.library.quiche_stream_iter_free(readableIterators)
          }
        }

        // Queried again because the checks above may have changed the connection.
        val isConnected = Quiche.library.quiche_conn_is_established(connection).toBoolean()
        val isInEarlyData = Quiche.library.quiche_conn_is_in_early_data(connection).toBoolean()

        logger.trace {
          "$name${decrypt(939810352, 939800597, stringKey)}$isConnected${decrypt(939810353, 939798948, stringKey)}$isInEarlyData"
        }

        // Early data also permits writing, before the handshake is complete.
        if (isConnected || (isInEarlyData)) {
          // Pushing new messages to be sent to quiche if any
          while (true) {
            val msgToSend = toSendQueue.poll()
            if (msgToSend == null) {
              break
            }

            // Pushing new data to sent to stream
            val sentRes = Quiche.library.quiche_conn_stream_send(
              connection, 4L, msgToSend, msgToSend.size.toNativeSize(), false.toByte()
            ).toLong()
            // Done means the stream cannot take data now; the message returns to the head of the
            // queue and this drain stops.
            if (isQuicheErrDone(sentRes)) {
              logger.trace { "${decrypt(939810358, 939810029, stringKey)}${msgToSend.size}" }
              addToSendQueue(msgToSend)
              break
            }
            assertQuicheError(decrypt(939810359, -939809785, stringKey), sentRes)

            // Reporting more bytes than were offered is treated as a fatal error, which the outer
            // catch records.
            if (sentRes > msgToSend.size) {
              throw IOException(
                "${decrypt(939810356, 939811884, stringKey)}$sentRes${decrypt(939810357, 939801014, stringKey)}${msgToSend.size}"
              )
            }

            // Example: 10000 bytes offered, 6000 accepted, so the last 4000 bytes go back to the
            // head; the next poll takes them at once, and when a try accepts 0 bytes the whole
            // array is put back and the drain stops.
            if (sentRes < msgToSend.size) {
              logger.trace {
                "$name${decrypt(939810314, -939792851, stringKey)}$sentRes${decrypt(939810315, 939804853, stringKey)}${msgToSend.size}"
              }
              // Reschedule reminder to push this data further
              addToSendQueue(msgToSend.copyOfRange(sentRes.toInt(), msgToSend.size))

              if (sentRes == 0L) {
                break
              }
            }
          }
        }

        // Getting next packets that can be sent out to peer until quiche has nothing more
        while (true) {
          // Resets the position to 0 so each packet is written from the start of the buffer.
          network_data.rewind()
          logger.trace {
            "$name${decrypt(939810312, 939797295, stringKey)}${network_data.capacity()}${decrypt(939810313, 939800510, stringKey)}${network_data.printToString()}"
          }
          // Writes at most one packet into network_data and returns its length.
          val written = Quiche.library.quiche_conn_send(
            /* conn = */ connection,
            /* out = */ network_data,
            /* out_len = */ network_data.capacity().toNativeSize(),
            /* out_info = */ quiche_send_info(quicheSendInfoStructForNativeCalls)
          ).toLong()

          logger.trace { "$name${decrypt(939810318, -939786779, stringKey)}$written${decrypt(939810319, 939809726, stringKey)}" }
          // Done means quiche has nothing more to send for now.
          if (isQuicheErrDone(written)) {
            break
          }
          assertQuicheError(decrypt(939810316, 939790172, stringKey), written)
          logger.trace { "$name${decrypt(939810317, 939815322, stringKey)}$written${decrypt(939810306, -939813950, stringKey)}" }

          try {
            logger.trace {
              "$name${decrypt(939810307, 939813839, stringKey)}$written${decrypt(939810304, -939794008, stringKey)}${localSocket.localAddress.printToString()}${decrypt(939810305, 939802259, stringKey)}${peer.printToString()}"
            }
            // Send only the written bytes; an IOException is logged and the loop moves on to the
            // next packet.
            localSocket.send(network_data.array().copyOf(written.toInt()), peer)
          }
          catch (e: IOException) {
            logger.warn("$name${decrypt(939810308, -939810182, stringKey)}${e.message}", e)
          }
        }
      }
      // Reached when the loop ends through a break or a closed state, not through an exception.
      exitedNormally = true
    }
    catch (e: InterruptedException) {
      logger.info("$name${decrypt(939810330, 939817445, stringKey)}")
    }
    catch (th: Throwable) {
      logger.warn("$name${decrypt(939810328, -939812857, stringKey)}${th.message}", th)
      // Any other failure is published as ActiveState carrying the throwable.
      myConnectionState.set(ActiveState(th))
    }
    finally {
      // Runs on every exit path; connection must not be used after this.
      Quiche.library.quiche_conn_free(connection)
      quicheSendInfoStructForNativeCalls.clear()
      if (exitedNormally) {
        logger.info("$name${decrypt(939810309, -939816393, stringKey)}")
      } else {
        logger.info("$name${decrypt(939810331, 939802819, stringKey)}")
      }
    }
  }

  /**
   * addFirst keeps a remainder ahead of messages queued later, and the wakeup makes the next poll
   * return at once.
   */
  private fun addToSendQueue(arr: ByteArray) {
    toSendQueue.addFirst(arr)
    wakeupQueue.add(true)
  }

  /**
   * The string table is built once when the class is loaded and read only through decrypt.
   */
  companion object {
    /**
     * Holds the masked entries; decryptedStrings is a cache of the same size, filled per index on
     * first use.
     */
    private val encryptedStrings: Array<String?>
    private val decryptedStrings: Array<String?>

    // Fills the string table from length-prefixed chunks
    init {
      // Sixty slots, so every index computed in decrypt must fall below 60.
      val strings = arrayOfNulls<String>(60)
      var count = 0
      var data = ""
      var dataLength = data.length
      var chunkLength = 8
      var position = -1
      var charKey = 52
      var lastPart = false
      while (true) {
        // The increment skips the length character that precedes each chunk; position starts at -1
        // so the first chunk begins at 0.
        position++
        val chars = data.substring(position, position + chunkLength).toCharArray()
        var j = 0
        do {
          // The mask cycles every seven characters and is combined with charKey, so a character's
          // value depends on its position in the chunk.
          val charMask = when (j % 7) {
            0 -> 20
            1 -> 5
            2 -> 47
            3 -> 37
            4 -> 35
            5 -> 28
            else -> 52
          }
          chars[j] = (chars[j].code xor (charKey xor charMask)).toChar()
          j++
        } while (j < chars.size)
        strings[count++] = String(chars).intern()
        // After a chunk, the character at position holds the length of the next chunk.
        position += chunkLength
        if (position < dataLength) {
          chunkLength = data[position].code
          continue
        }
        // Two passes are made: the first over the initial data, then one over the second data with
        // chunk length 33 and charKey 58, after which lastPart ends the loop.
        if (lastPart) {
          break
        }
        data = ""
        dataLength = data.length
        chunkLength = 33
        position = -1
        charKey = 58
        lastPart = true
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(60)
    }

    // Decodes an entry of the string table once and caches the result
    private fun decrypt(slot: Int, mask: Int, methodKey: Int): String {
      // Mixes the call site's slot with its method key and a constant, keeping the low 16 bits;
      // each method passes its own key, so the same slot number can refer to different entries.
      val index = (slot xor methodKey xor 0x4972) and 0xffff
      // Each entry is unmasked once; later calls return the cached string.
      if (decryptedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the entry's first character selects a shift from a 256-entry table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 14
          1 -> 162
          2 -> 118
          3 -> 54
          4 -> 161
          5 -> 76
          6 -> 167
          7 -> 6
          8 -> 24
          9 -> 102
          10 -> 145
          11 -> 248
          12 -> 20
          13 -> 153
          14 -> 224
          15 -> 225
          16 -> 87
          17 -> 156
          18 -> 99
          19 -> 128
          20 -> 4
          21 -> 5
          22 -> 255
          23 -> 46
          24 -> 16
          25 -> 202
          26 -> 196
          27 -> 82
          28 -> 197
          29 -> 56
          30 -> 230
          31 -> 245
          32 -> 108
          33 -> 70
          34 -> 49
          35 -> 119
          36 -> 236
          37 -> 247
          38 -> 140
          39 -> 148
          40 -> 181
          41 -> 45
          42 -> 112
          43 -> 66
          44 -> 120
          45 -> 213
          46 -> 174
          47 -> 206
          48 -> 185
          49 -> 23
          50 -> 58
          51 -> 141
          52 -> 211
          53 -> 164
          54 -> 18
          55 -> 22
          56 -> 179
          57 -> 180
          58 -> 3
          59 -> 89
          60 -> 43
          61 -> 241
          62 -> 59
          63 -> 123
          64 -> 98
          65 -> 144
          66 -> 158
          67 -> 252
          68 -> 77
          69 -> 146
          70 -> 60
          71 -> 135
          72 -> 114
          73 -> 28
          74 -> 83
          75 -> 170
          76 -> 221
          77 -> 184
          78 -> 203
          79 -> 205
          80 -> 237
          81 -> 80
          82 -> 115
          83 -> 93
          84 -> 177
          85 -> 219
          86 -> 33
          87 -> 85
          88 -> 107
          89 -> 131
          90 -> 138
          91 -> 193
          92 -> 124
          93 -> 147
          94 -> 17
          95 -> 104
          96 -> 226
          97 -> 143
          98 -> 69
          99 -> 191
          100 -> 149
          101 -> 42
          102 -> 249
          103 -> 208
          104 -> 244
          105 -> 30
          106 -> 130
          107 -> 250
          108 -> 166
          109 -> 27
          110 -> 50
          111 -> 111
          112 -> 207
          113 -> 160
          114 -> 95
          115 -> 210
          116 -> 37
          117 -> 57
          118 -> 134
          119 -> 159
          120 -> 234
          121 -> 152
          122 -> 8
          123 -> 194
          124 -> 125
          125 -> 67
          126 -> 25
          127 -> 238
          128 -> 209
          129 -> 233
          130 -> 53
          131 -> 116
          132 -> 106
          133 -> 55
          134 -> 40
          135 -> 52
          136 -> 2
          137 -> 235
          138 -> 168
          139 -> 36
          140 -> 92
          141 -> 13
          142 -> 101
          143 -> 176
          144 -> 11
          145 -> 91
          146 -> 32
          147 -> 200
          148 -> 35
          149 -> 117
          150 -> 84
          151 -> 175
          152 -> 41
          153 -> 199
          154 -> 187
          155 -> 157
          156 -> 100
          157 -> 21
          158 -> 81
          159 -> 231
          160 -> 97
          161 -> 218
          162 -> 121
          163 -> 204
          164 -> 68
          165 -> 173
          166 -> 113
          167 -> 34
          168 -> 229
          169 -> 242
          170 -> 133
          171 -> 73
          172 -> 109
          173 -> 201
          174 -> 38
          175 -> 65
          176 -> 44
          177 -> 154
          178 -> 15
          179 -> 0
          180 -> 220
          181 -> 216
          182 -> 186
          183 -> 79
          184 -> 51
          185 -> 240
          186 -> 215
          187 -> 228
          188 -> 31
          189 -> 151
          190 -> 26
          191 -> 29
          192 -> 163
          193 -> 195
          194 -> 251
          195 -> 127
          196 -> 105
          197 -> 129
          198 -> 223
          199 -> 90
          200 -> 88
          201 -> 217
          202 -> 9
          203 -> 94
          204 -> 169
          205 -> 150
          206 -> 192
          207 -> 12
          208 -> 246
          209 -> 227
          210 -> 110
          211 -> 198
          212 -> 96
          213 -> 72
          214 -> 222
          215 -> 132
          216 -> 182
          217 -> 155
          218 -> 189
          219 -> 253
          220 -> 10
          221 -> 71
          222 -> 139
          223 -> 232
          224 -> 103
          225 -> 239
          226 -> 137
          227 -> 62
          228 -> 212
          229 -> 75
          230 -> 64
          231 -> 39
          232 -> 190
          233 -> 1
          234 -> 63
          235 -> 178
          236 -> 78
          237 -> 7
          238 -> 126
          239 -> 183
          240 -> 171
          241 -> 47
          242 -> 188
          243 -> 142
          244 -> 254
          245 -> 48
          246 -> 172
          247 -> 61
          248 -> 214
          249 -> 19
          250 -> 74
          251 -> 122
          252 -> 86
          253 -> 165
          254 -> 243
          else -> 136
        }
        // The low byte of mask xor methodKey seeds the key for even positions and the next byte
        // seeds the key for odd positions, each reduced by shift and wrapped into 0..255; for
        // example, a byte of 10 with shift 30 gives -20 + 256 = 236.
        val mixed = mask xor methodKey
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate rolling keys; after each character its key is
        // rotated right by 3 bits within a byte and XORed with the unmasked character, so every
        // output depends on the ones before it. For example, a key of 1 rotates to 32.
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor evenKey).toChar()
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
          } else {
            chars[j] = (chars[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
          }
        }
        // Interned and cached so repeated lookups return the same String instance.
        decryptedStrings[index] = String(chars).intern()
      }
      return decryptedStrings[index]!!
    }
  }
}
