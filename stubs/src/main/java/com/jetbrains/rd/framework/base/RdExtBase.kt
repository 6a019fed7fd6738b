// Stand-in for the protocol framework's extension model, created on a protocol with its own serializers.
package com.jetbrains.rd.framework.base

abstract class RdExtBase : RdBindableBase() {
  abstract val serializersOwner: ISerializersOwner
  abstract val serializationHash: Long
  abstract val extThreading: ExtThreadingKind

  enum class ExtThreadingKind { Default }
}
