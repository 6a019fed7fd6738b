// Stand-in for the protocol framework's registry of marshallers: a value goes as type id, body size, body.
package com.jetbrains.rd.framework

import kotlin.reflect.KClass

class Serializers : ISerializers {
  private val byId = HashMap<RdId, IMarshaller<*>>()
  private val byClass = HashMap<KClass<*>, IMarshaller<*>>()

  override fun <T : Any> register(serializer: IMarshaller<T>) {
    val known = byId[serializer.id]
    check(known == null || known._type == serializer._type) { "${serializer.id} is taken by ${known?._type}" }
    byId[serializer.id] = serializer
    byClass[serializer._type] = serializer
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T {
    val id = RdId.read(buffer)
    if (id == RdId.Null) return null as T
    val size = buffer.readInt()
    val marshaller = byId[id]
      ?: return abstractDeclaration?.readUnknownInstance(ctx, buffer, id, size) ?: error("no marshaller registered for $id")
    return marshaller.read(ctx, buffer) as T
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
    if (value == null) return RdId.Null.write(buffer)
    val marshaller = byClass[value::class] as IMarshaller<Any>? ?: error("no marshaller registered for ${value::class.qualifiedName}")
    // an instance of a subtype unknown here goes back under the id it came with
    (if (value is IUnknownInstance) value.unknownId else marshaller.id).write(buffer)
    val sizePosition = buffer.position
    buffer.writeInt(0)
    marshaller.write(ctx, buffer, value)
    val end = buffer.position
    buffer.position = sizePosition
    buffer.writeInt(end - sizePosition - 4)
    buffer.position = end
  }
}
