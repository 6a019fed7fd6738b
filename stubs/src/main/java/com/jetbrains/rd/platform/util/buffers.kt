// Stand-in for the protocol platform's byte-channel helpers: read or write a whole buffer, copy what is left.
package com.jetbrains.rd.platform.util

import java.nio.ByteBuffer
import java.nio.channels.ByteChannel

/** Reads until [buffer] is full; false when the channel ends first. */
fun ByteChannel.readAll(buffer: ByteBuffer): Boolean {
  while (buffer.hasRemaining()) if (read(buffer) < 0) return false
  return true
}

/** Writes all of [buffer]; false when the channel is closed first. */
fun ByteChannel.writeAll(buffer: ByteBuffer): Boolean {
  while (buffer.hasRemaining()) if (!isOpen || write(buffer) < 0) return false
  return true
}

/** The bytes from the position to the limit; the position moves to the limit. */
fun ByteBuffer.copyRemaining(): ByteArray = ByteArray(remaining()).also { get(it) }
