// Stand-in for the protocol framework's in-process protocol: a name with its serializers, identities and scheduler, no wire.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.reactive.IScheduler

class Protocol(val name: String) : IProtocol {
  override val serializers: ISerializers = Serializers()
  override val identity = Identities()
  /** Runs queued actions at once, on the caller's thread. */
  override val scheduler = object : IScheduler {
    override fun queue(action: () -> Unit) = action()
  }
}
