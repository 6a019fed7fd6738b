// Stand-in for the protocol framework's serializer of one type, and the list and nullable forms built on it.
package com.jetbrains.rd.framework

interface ISerializer<T> {
  fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
  fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

fun <T> ISerializer<T>.list(): ISerializer<List<T>> = object : ISerializer<List<T>> {
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readList { this@list.read(ctx, buffer) }
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: List<T>) = buffer.writeList(value) { this@list.write(ctx, buffer, it) }
}

fun <T : Any> nullable(inner: ISerializer<T>): ISerializer<T?> = object : ISerializer<T?> {
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readNullable { inner.read(ctx, buffer) }
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) = buffer.writeNullable(value) { inner.write(ctx, buffer, it) }
}
