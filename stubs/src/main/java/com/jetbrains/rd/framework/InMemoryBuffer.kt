// Stand-in for the protocol framework's in-memory buffer: a byte array that grows as it is written.
package com.jetbrains.rd.framework

class InMemoryBuffer(initialSize: Int = 64) : AbstractBuffer() {
  private var data = ByteArray(initialSize)
  override var position = 0

  override fun writeByteArrayRaw(array: ByteArray) {
    if (position + array.size > data.size) data = data.copyOf(maxOf(data.size * 2, position + array.size))
    array.copyInto(data, position)
    position += array.size
  }

  override fun readByteArrayRaw(array: ByteArray) {
    require(position + array.size <= data.size) { "read past the end of the buffer" }
    data.copyInto(array, 0, position, position + array.size)
    position += array.size
  }
}
