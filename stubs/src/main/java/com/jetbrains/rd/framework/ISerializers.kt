// Stand-in for the protocol framework's registry of marshallers, which reads and writes values by their type id.
package com.jetbrains.rd.framework

interface ISerializers {
  fun <T : Any> register(serializer: IMarshaller<T>)
  fun <T> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T
  fun <T> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}
