// Stand-in for the protocol framework's declaration of an abstract type, which reads subtypes it does not know.
package com.jetbrains.rd.framework

interface IAbstractDeclaration<T> {
  fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): T
}
