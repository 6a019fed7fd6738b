// Stand-in for the collaboration protocol's ssh-agent forwarding model: the backend's requests for identities and
// signatures, answered by the frontend while forwarding is enabled.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property
import java.util.WeakHashMap

class SshAgentProxyModel {
  val requestIdentities = RdCall<RequestIdentitiesArg, List<SshKeyIdentity>>(Unsent(), Unsent())
  val signRequest = RdCall<SignRequestArg, SignRequestResult>(Unsent(), Unsent())
  val enabled = Property(false)

  /** The calls are answered in process here; nothing of them goes over a wire. */
  private class Unsent<T> : ISerializer<T> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = throw UnsupportedOperationException("not sent over a wire here")
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = throw UnsupportedOperationException("not sent over a wire here")
  }
}

private val models = WeakHashMap<IProtocol, SshAgentProxyModel>()

/** The protocol's ssh-agent forwarding model, one per protocol. */
val IProtocol.sshAgentProxyModel: SshAgentProxyModel get() = synchronized(models) { models.getOrPut(this) { SshAgentProxyModel() } }
