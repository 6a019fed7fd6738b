// Stand-in for the protocol framework's serializers of primitive values and enums.
package com.jetbrains.rd.framework

object FrameworkMarshallers {
  @PublishedApi
  internal fun <T> create(reader: (AbstractBuffer) -> T, writer: (AbstractBuffer, T) -> Unit) = object : ISerializer<T> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = reader(buffer)
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = writer(buffer, value)
  }

  val Void: ISerializer<Unit> = create({}, { _, _ -> })
  val Bool: ISerializer<Boolean> = create({ it.readBoolean() }, { b, v -> b.writeBoolean(v) })
  val Int: ISerializer<Int> = create({ it.readInt() }, { b, v -> b.writeInt(v) })
  val ByteArray: ISerializer<ByteArray> = create({ b -> ByteArray(b.readInt()).also(b::readByteArrayRaw) }, { b, v -> b.writeInt(v.size); b.writeByteArrayRaw(v) })
  val LongArray: ISerializer<LongArray> = create({ b -> LongArray(b.readInt()) { b.readLong() } }, { b, v -> b.writeInt(v.size); v.forEach(b::writeLong) })

  /** An enum constant goes as its ordinal. */
  inline fun <reified T : Enum<T>> enum(): ISerializer<T> {
    val values = enumValues<T>()
    return create({ values[it.readInt()] }, { b, v -> b.writeInt(v.ordinal) })
  }
}
