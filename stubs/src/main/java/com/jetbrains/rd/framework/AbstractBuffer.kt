// Stand-in for the protocol framework's serialization buffer: primitives and strings over raw bytes at a position.
package com.jetbrains.rd.framework

import java.nio.ByteBuffer

/**
 * Numbers go big-endian and strings as UTF-8 after a byte count; the framework's own buffer writes
 * little-endian values and UTF-16 strings after a character count.
 */
abstract class AbstractBuffer {
  abstract var position: Int
  abstract fun writeByteArrayRaw(array: ByteArray)
  abstract fun readByteArrayRaw(array: ByteArray)

  private fun put(size: Int, fill: ByteBuffer.() -> Unit) = writeByteArrayRaw(ByteBuffer.allocate(size).apply(fill).array())
  private fun take(size: Int): ByteBuffer = ByteBuffer.wrap(ByteArray(size).also { readByteArrayRaw(it) })

  fun writeBoolean(value: Boolean) = put(1) { put(if (value) 1 else 0) }
  fun readBoolean(): Boolean = take(1).get() != 0.toByte()
  fun writeInt(value: Int) = put(4) { putInt(value) }
  fun readInt(): Int = take(4).int
  fun writeLong(value: Long) = put(8) { putLong(value) }
  fun readLong(): Long = take(8).long
  fun writeFloat(value: Float) = put(4) { putFloat(value) }
  fun readFloat(): Float = take(4).float

  fun writeString(value: String) {
    val bytes = value.toByteArray(Charsets.UTF_8)
    writeInt(bytes.size)
    writeByteArrayRaw(bytes)
  }

  fun readString(): String = String(ByteArray(readInt()).also { readByteArrayRaw(it) }, Charsets.UTF_8)
}

fun <T : Any> AbstractBuffer.readNullable(inner: () -> T): T? = if (readBoolean()) inner() else null

fun <T : Any> AbstractBuffer.writeNullable(value: T?, elemWriter: (T) -> Unit) {
  writeBoolean(value != null)
  if (value != null) elemWriter(value)
}

fun <T> AbstractBuffer.readList(elemReader: () -> T): List<T> = List(readInt()) { elemReader() }

fun <T> AbstractBuffer.writeList(value: List<T>, elemWriter: (T) -> Unit) {
  writeInt(value.size)
  value.forEach(elemWriter)
}
