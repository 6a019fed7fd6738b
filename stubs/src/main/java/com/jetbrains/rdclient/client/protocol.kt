// Stand-in for the protocol client's protocol of a session: one per application session.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import java.util.WeakHashMap

private val protocols = WeakHashMap<ClientAppSession, IProtocol>()

val ClientAppSession.protocol: IProtocol get() = synchronized(protocols) { protocols.getOrPut(this) { Protocol("session ${clientId.value}") } }
