// Stand-in for the protocol framework's owner of a model's serializers, which registers them on a protocol.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.ISerializers

interface ISerializersOwner {
  fun registerSerializersCore(serializers: ISerializers)

  /** Registering twice is harmless: a marshaller already known under its id is kept. */
  fun register(serializers: ISerializers) = registerSerializersCore(serializers)
}
