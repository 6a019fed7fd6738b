package com.jetbrains.rd.platform.codeWithMe.transport.channel.frames

import java.nio.ByteBuffer

/** A frame of the transport: its kind byte, then its body. */
sealed class Frame(private val kind: Byte) {
  protected abstract fun ByteBuffer.putBody()
  protected abstract val bodySize: Int

  /**
   * One kind byte plus the body, flipped to read from the start. An AckFrame is 9 bytes.
   */
  fun toBuffer(): ByteBuffer = ByteBuffer.allocate(1 + bodySize).put(kind).apply { putBody() }.flip()
}

/** Acknowledges [ackLength] bytes. */
data class AckFrame(val ackLength: Long) : Frame(ACK) {
  /**
   * Eight bytes, big-endian, ByteBuffer's default order.
   */
  override val bodySize get() = Long.SIZE_BYTES
  override fun ByteBuffer.putBody() { putLong(ackLength) }
}

/** A frame that steers the connection rather than carrying data. */
sealed class ControlFrame(kind: Byte) : Frame(kind)

/** The other side's answer to the handshake. */
data class ReadyFrame(val ready: Boolean) : ControlFrame(READY) {
  override val bodySize get() = 1
  override fun ByteBuffer.putBody() { put(if (ready) 1 else 0) }
}

/**
 * Wire values: both sides must use the same byte for each kind.
 */
private const val ACK: Byte = 1
private const val READY: Byte = 2

object FrameDeserializer {
  /**
   * Shared by all callers, so latest() may return a frame another thread read.
   */
  @Volatile
  var last: Frame? = null

  fun deserialize(bytes: ByteArray): Frame = deserialize(ByteBuffer.wrap(bytes))

  /**
   * Reads from the buffer's position and advances it. A short buffer throws
   * BufferUnderflowException.
   */
  fun deserialize(buffer: ByteBuffer): Frame = when (val kind = buffer.get()) {
    ACK -> AckFrame(buffer.getLong())
    READY -> ReadyFrame(buffer.get() != 0.toByte())
    else -> throw IllegalArgumentException("Unknown frame kind $kind")
  }.also { last = it }

  /** The frame deserialized last, if it is a [T]. */
  inline fun <reified T : Frame> latest(): T? = last as? T
}

class UnexpectedFrameException(expected: Class<*>, frame: Frame) : Exception("Expected ${expected.simpleName}, got $frame")
