// Stand-in for the protocol framework's in-process protocol: a name with its serializers and identities, no wire.
package com.jetbrains.rd.framework

class Protocol(val name: String) : IProtocol {
  override val serializers: ISerializers = Serializers()
  override val identity = Identities()
}
