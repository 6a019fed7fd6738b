// Stand-in for the protocol framework's serialization context: the serializers and the tables of interned values.
package com.jetbrains.rd.framework

class SerializationCtx(val serializers: ISerializers) {
  internal val writtenInterned = HashMap<String, HashMap<Any, Int>>()
  internal val readInterned = HashMap<String, ArrayList<Any>>()
}

/** Reads a value written by [writeInterned] in the same scope: its body the first time, later its index. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> SerializationCtx.readInterned(buffer: AbstractBuffer, internKey: String, readValueFn: (SerializationCtx, AbstractBuffer) -> T): T {
  val table = readInterned.getOrPut(internKey) { ArrayList() }
  val index = buffer.readInt()
  if (index >= 0) return table[index] as T
  return readValueFn(this, buffer).also { table.add(it) }
}

/** Writes a value's body the first time it is seen in the scope [internKey], and only its index after that. */
fun <T : Any> SerializationCtx.writeInterned(buffer: AbstractBuffer, value: T, internKey: String, writeValueFn: (SerializationCtx, AbstractBuffer, T) -> Unit) {
  val table = writtenInterned.getOrPut(internKey) { HashMap() }
  val index = table[value]
  if (index != null) return buffer.writeInt(index)
  buffer.writeInt(-1)
  writeValueFn(this, buffer, value)
  table[value] = table.size
}
