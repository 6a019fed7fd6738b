/*
 * Carries length-prefixed frames over a ByteChannel. start() launches an IO coroutine that reads a
 * four-byte big-endian length and then that many body bytes, deserializes them, and queues the
 * frame on an unlimited channel. Any throwable from that loop goes to a separate error channel,
 * and both channels are closed when the loop ends. receiveFrame takes acknowledgement frames from
 * the frame queue, and close() launches forwarders that drain both queues into the flows that
 * start(lifetime, ...) and onError subscribers collect. sendFrame writes outgoing frames
 * synchronously on the caller's thread.
 */
package com.jetbrains.rd.platform.codeWithMe.channel

import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.AckFrame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.ControlFrame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.Frame
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.FrameDeserializer
import com.jetbrains.rd.platform.codeWithMe.transport.channel.frames.UnexpectedFrameException
import com.jetbrains.rd.platform.codeWithMe.coroutines.Named
import com.jetbrains.rd.platform.util.readAll
import com.jetbrains.rd.platform.util.writeAll
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import java.nio.ByteBuffer
import java.nio.channels.ByteChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor lifetime scopes the reader loop and the close-time forwarders, while the
 * lifetimes passed to start(lifetime, ...) and onError scope only their own collectors.
 */
class ByteChannelTransport(
  private val lifetime: Lifetime,
  name: String,
  private val channel: ByteChannel
) : FrameTransport, Named {
  /**
   * Everything here is shared by all instances: the string tables, the logger, the size limits and
   * the per-thread buffers.
   */
  internal companion object {
    // packed string table, filled once in init and resolved lazily by decodeString
    private val encodedStrings: Array<String?> = arrayOfNulls(40)
    /**
     * decodeString caches resolved entries here by slot, so each entry is computed at most once,
     * and every computed slot must fall within 0 until 40.
     */
    private val decodedStrings: Array<String?> = arrayOfNulls(40)

    private val CHUNK_KEYS = intArrayOf(102, 98, 41, 52, 118, 28, 16)

    /**
     * Indexed by the low byte of an entry's first char, so it needs 256 entries.
     */
    private val SHIFT_TABLE = intArrayOf(
      51, 139, 224, 145, 13, 219, 197, 33, 113, 110,
      134, 244, 95, 203, 114, 73, 123, 102, 188, 198,
      83, 156, 1, 6, 169, 64, 249, 199, 99, 233,
      153, 92, 82, 42, 9, 210, 206, 39, 222, 182,
      127, 91, 10, 32, 27, 180, 178, 141, 164, 240,
      31, 201, 192, 136, 77, 52, 86, 234, 70, 214,
      177, 58, 212, 37, 190, 173, 35, 146, 243, 41,
      168, 22, 140, 209, 90, 231, 62, 96, 29, 208,
      48, 155, 81, 159, 50, 144, 247, 54, 124, 191,
      166, 79, 220, 2, 98, 36, 108, 207, 107, 186,
      165, 119, 200, 193, 160, 17, 241, 126, 131, 189,
      4, 132, 44, 181, 47, 242, 61, 196, 205, 112,
      120, 130, 5, 60, 111, 74, 71, 66, 211, 137,
      253, 154, 226, 56, 172, 49, 68, 34, 185, 16,
      15, 229, 252, 84, 116, 245, 25, 171, 225, 57,
      103, 204, 152, 167, 135, 121, 246, 94, 53, 69,
      65, 20, 100, 125, 72, 104, 202, 55, 235, 228,
      101, 14, 149, 24, 8, 38, 227, 0, 215, 128,
      142, 78, 176, 187, 59, 184, 150, 148, 143, 221,
      43, 217, 40, 170, 19, 75, 232, 174, 106, 213,
      239, 80, 255, 26, 30, 3, 129, 117, 87, 18,
      183, 89, 93, 11, 122, 157, 23, 118, 254, 195,
      237, 138, 151, 161, 7, 28, 251, 67, 21, 88,
      133, 97, 216, 46, 45, 147, 115, 175, 105, 236,
      223, 12, 109, 179, 63, 158, 248, 238, 250, 163,
      85, 194, 230, 76, 162, 218
    )

    init {
      // count keeps advancing across both tables, so their entries fill consecutive slots of
      // encodedStrings.
      var count = 0
      // each table is a sequence of chunks; every chunk after the first is preceded by its length
      for ((data, firstLength, key) in listOf(Triple("", 8, 119), Triple("", 42, 56))) {
        var length = firstLength
        var offset = -1
        do {
          // offset starts at -1 and is bumped here, so the first chunk begins at 0 and each later
          // chunk begins just after its length char.
          offset++
          val chars = data.substring(offset, offset + length).toCharArray()
          for (index in chars.indices) {
            // Each char is XORed with the table key combined with CHUNK_KEYS, cycling through the
            // seven keys by position within the chunk.
            chars[index] = (chars[index].code xor (key xor CHUNK_KEYS[index % 7])).toChar()
          }
          encodedStrings[count++] = String(chars).intern()
          offset += length
          if (offset < data.length)
            // The char at offset holds the length of the next chunk.
            length = data[offset].code
        } while (offset < data.length)
      }
    }

    val LOG: Logger = Logger.getInstance(ByteChannelTransport::class.java)
    private const val BUFFER_SIZE = 0x10000
    private const val HEADER_SIZE = Int.SIZE_BYTES
    private const val NO_FLAGS = 0

    /**
     * Incoming lengths are checked against this bound before any buffer is allocated for them.
     */
    private const val MAX_FRAME_SIZE = 300_000_000
    /**
     * Per-thread 64 KiB buffers are reused for any frame whose data fits, and larger frames get a
     * fresh allocation instead.
     */
    private val readBuffers = ThreadLocal.withInitial { ByteBuffer.allocate(BUFFER_SIZE) }
    private val writeBuffers = ThreadLocal.withInitial { ByteBuffer.allocate(BUFFER_SIZE) }

    // Resolves an entry of the packed string table.
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Only the low 16 bits of the mixed index are kept as the slot.
      val slot = (index xor key xor 0xffffb362.toInt()) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The first char picks a shift that offsets both starting keys.
        val shift = SHIFT_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // The starting key for even positions comes from the low byte of seed xor key, and the one
        // for odd positions comes from the next byte; each has the shift subtracted and is wrapped
        // back into 0..255.
        var even = (mixed and 0xff) - shift
        if (even < 0)
          even += 256
        var odd = ((mixed and 0xffff) ushr 8) - shift
        if (odd < 0)
          odd += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor even).toChar()
            // This rotates the 8-bit key right by 3 and mixes in the decoded char, so each key
            // depends on earlier decoded chars at the same parity.
            even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

  /**
   * The resolved prefix is joined to the caller's name, and the result leads every log message
   * this instance writes.
   */
  override val name: String = decodeString(-1381871010 - 3231, -1381871010 - 364, 51833047217886L.toInt()) + name

  /**
   * This flow only receives entries from closeOf, which runs when close() is called.
   */
  private val receivedFrames = FlowSubscriber<Frame>(
    decodeString(-1381871010 - 3238, -1381871010 - 20835, 51833047217886L.toInt()), MutableSharedFlow())
  /**
   * The channel is unlimited, so the reader loop's send never suspends waiting for receiveFrame.
   */
  private val sendChannel = NamedChannel<Frame>(
    decodeString(-1381871010 - 3237, -1381871010 - 2500, 51833047217886L.toInt()), Channel(Channel.UNLIMITED))
  private val errors = FlowSubscriber<Throwable>(
    decodeString(-1381871010 - 3236, -1381871010 + 4354, 51833047217886L.toInt()), MutableSharedFlow())
  private val errorChannel = NamedChannel<Throwable>(
    decodeString(-1381871010 - 3235, 1381871010 - 6017, 51833047217886L.toInt()), Channel(Channel.UNLIMITED))

  /**
   * compareAndSet on these flags lets a repeated start() or close() be detected and ignored.
   */
  private val closed = AtomicBoolean()
  private val started = AtomicBoolean()

  private val isClosed
    get() = closed.get()

  private val isStarted
    get() = started.get()

  init {
    // The handler's argument is the close cause, which is null when the channel was closed
    // normally in the reader's finally block.
    sendChannel.channel.invokeOnClose {
      val key = 102092246894454L.toInt()
      if (LOG.isDebugEnabled)
        LOG.debug(name + decodeString(-874236900 - 16363, -874236900 - 43799, key) + it, null)
    }
    errorChannel.channel.invokeOnClose {
      val key = 86414154659336L.toInt()
      if (LOG.isDebugEnabled)
        LOG.debug(name + decodeString(587324670 + 26702, 587324670 + 26830, key) + it, null)
    }
  }

  // Each frame is written as its length followed by its body.
  override fun sendFrame(frame: Frame) {
    val key = 21034989386307L.toInt()
    val buffer = frame.toBuffer()
    // Rewinding makes remaining() count the whole serialized frame whatever its position was.
    buffer.rewind()
    val length = buffer.remaining()
    val bufferSize = HEADER_SIZE + length

    if (LOG.isTraceEnabled)
      LOG.trace(name + decodeString(1760401170 + 45590, 1760401170 + 44341, key) + length +
                decodeString(1760401170 + 45593, 1760401170 + 57288, key))

    val writeBuffer: ByteBuffer =
      if (bufferSize > BUFFER_SIZE)
        ByteBuffer.allocate(bufferSize)
      else
        writeBuffers.get().slice().apply {
          limit(bufferSize)
        }

    with(writeBuffer) {

      // putInt writes big-endian, which matches getInt in readFrame.
      putInt(length)

      put(buffer)
      // Rewinding lets writeAll start from the length header.
      rewind()
    }

    // When the channel is already closed, the frame is dropped after a trace log and no error is
    // raised.
    if (!channel.isOpen) {
      if (LOG.isTraceEnabled)
        LOG.trace(name + decodeString(1760401170 + 45592, -1760401170 - 31754, key))
      return
    }

    val success = channel.writeAll(writeBuffer)
    // A partial write is reported as an IllegalStateException to the caller.
    if (!success)
      throw IllegalStateException(name + decodeString(1760401170 + 45595, 1760401170 + 31666, key))
  }

  override fun start(lifetime: Lifetime, filter: (Frame) -> Boolean, handler: (Frame) -> Unit) {
    // This only registers a collector and does not start the reader loop.
    subscribe(lifetime, receivedFrames, filter, handler)
  }

  override fun onError(lifetime: Lifetime, handler: (Throwable) -> Unit) {
    subscribe(lifetime, errors, handler = handler)
  }

  override fun close() {
    val key = 77163679648285L.toInt()
    // A second close() logs a warning and returns without launching any forwarders.
    if (!closed.compareAndSet(false, true)) {
      LOG.warn(name + decodeString(-297266760 + 42934, 297266760 - 52162, key))
      return
    }

    closeOf(sendChannel, receivedFrames)
    closeOf(errorChannel, errors)
  }

  @Throws(UnexpectedFrameException::class)
  override suspend fun receiveFrame(): AckFrame {
    val key = 103049969943233L.toInt()
    // receiveFrame requires that start() has run and that close() has not.
    check(isStarted) { decodeString(-819580710 - 16169, 819580710 + 35957, key) }
    check(!isClosed) { decodeString(-819580710 - 16170, 819580710 + 38874, key) }

    // This suspends until the reader loop queues a frame; once the channel is closed and empty,
    // receive throws ClosedReceiveChannelException.
    return when (val frame = sendChannel.channel.receive()) {
      is AckFrame -> {
        if (LOG.isTraceEnabled)
          LOG.trace(name + decodeString(-819580710 - 16163, -819580710 - 37913, key) + frame)
        frame
      }
      // control frames are skipped while waiting
      is ControlFrame -> receiveFrame()
      else -> throw UnexpectedFrameException(AckFrame::class.java, frame)
    }
  }

  override fun start() {
    val key = 38489999100595L.toInt()
    if (LOG.isDebugEnabled)
      LOG.debug(name + decodeString(1497867960 - 44273, 1497867960 - 60904, key), null)

    // The open check runs before the started flag, so calling start() on a closed channel throws
    // even if it was started earlier.
    check(channel.isOpen) { name + decodeString(1497867960 - 44274, 1497867960 - 49998, key) + channel }

    if (!started.compareAndSet(false, true)) {
      LOG.info(name + decodeString(1497867960 - 44271, -1497867960 + 57972, key))
      return
    }

    // The loop ends when readFrame returns null or the channel closes. A thrown error is forwarded
    // to the error channel, and finally closes both queues so receivers and drainers can finish.
    lifetime.launch(Dispatchers.IO) {
      try {
        while (channel.isOpen) {
          val frame = readFrame() ?: break
          writeFrame(frame)
        }
      } catch (e: Throwable) {
        sendError(e)
      } finally {
        sendChannel.channel.close()
        errorChannel.channel.close()
      }
    }
  }

  private fun readFrame(): Frame? {
    val key = 99063076773425L.toInt()
    // The header is the first four bytes of the thread-local buffer.
    val buffer = readBuffers.get()
    buffer.rewind()
    val header = buffer.slice().apply {
      limit(HEADER_SIZE)
    }

    if (!channel.isOpen) {
      LOG.warn(name + decodeString(343927680 + 458, -343927680 + 21160, key))
      return null
    }

    val read = channel.readAll(header)
    // A header that cannot be fully read ends the reader loop quietly rather than failing.
    if (!read) {
      LOG.warn(name + decodeString(343927680 + 457, -343927680 + 23311, key))
      return null
    }

    buffer.rewind()
    val length = buffer.getInt()
    // A negative length or one over MAX_FRAME_SIZE throws, and the reader loop turns that into an
    // error entry.
    if (length < 0)
      throw IllegalStateException(name + decodeString(343927680 + 456, 343927680 + 4407, key) + length)
    if (length > MAX_FRAME_SIZE)
      throw IllegalStateException(name + decodeString(343927680 + 463, -343927680 + 16768, key) + length +
                                  decodeString(343927680 + 462, -343927680 + 25106, key))

    val frameBuffer =
      if (length <= BUFFER_SIZE) {
        buffer.rewind()
        buffer
      } else {
        ByteBuffer.allocate(length)
      }

    val body = frameBuffer.slice().apply {
      limit(length)
    }

    val success = channel.readAll(body)
    // A short body read throws IllegalStateException.
    check(success) { name + decodeString(343927680 + 460, -343927680 + 15912, key) + length }

    frameBuffer.rewind()
    // The deserializer sees exactly length bytes, starting at the beginning of the body.
    val readFrame = frameBuffer.slice().apply {
      limit(length)
    }

    val frame = FrameDeserializer.deserialize(readFrame)
    if (LOG.isTraceEnabled)
      LOG.trace(name + decodeString(343927680 + 499, 343927680 - 19100, key) + frame)

    return frame
  }

  private suspend fun writeFrame(frame: Frame) {
    sendToChannel(sendChannel, frame)
  }

  private suspend fun sendError(e: Throwable) {
    sendToChannel(errorChannel, e)
  }

  private suspend fun <T> sendToChannel(
    channel: NamedChannel<T>,
    entry: T
  ) {
    val key = 39919514716977L.toInt()
    if (LOG.isTraceEnabled)
      LOG.trace(name + decodeString(-2088731520 + 48114, 2088731520 - 55069, key) + channel.name +
                decodeString(-2088731520 + 48113, 2088731520 - 47281, key) + entry)
    // Both target channels are unlimited, so this send does not wait for a receiver.
    channel.channel.send(entry)
  }

  /**
   * The default filter accepts every entry.
   */
  private fun <T> subscribe(lifetime: Lifetime, flow: FlowSubscriber<T>, filter: (T) -> Boolean = { true }, handler: (T) -> Unit) {
    val key = 19541242955622L.toInt()
    if (LOG.isDebugEnabled)
      LOG.debug(decodeString(858246360 + 10063, 858246360 - 14719, key) + flow.name, null)

    // Subscribing after close() only logs a warning, and the collector is still launched.
    if (isClosed) {
      LOG.warn(name + decodeString(858246360 + 10056, 858246360 - 88, key))
    }

    lifetime.launch(Dispatchers.IO) {
      flow.collect(filter, handler)
    }
  }

  // Forwards everything queued in the channel to the flow's subscribers.
  private fun <T> closeOf(c: NamedChannel<T>, f: FlowSubscriber<T>) {
    // This loop ends once the channel is closed and emptied. Because it only starts in close(),
    // flow subscribers see no frames or errors before close() is called.
    lifetime.launch(Dispatchers.IO) {
      for (entry in c.channel) {
        f.emit(entry)
      }
    }
  }
}
