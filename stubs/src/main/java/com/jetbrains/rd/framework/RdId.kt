// Stand-in for the protocol framework's identifier of entities and of serialized types.
package com.jetbrains.rd.framework

data class RdId(val hash: Long) {
  fun write(buffer: AbstractBuffer) = buffer.writeLong(hash)

  companion object {
    val Null = RdId(0)
    fun read(buffer: AbstractBuffer) = RdId(buffer.readLong())
  }
}
