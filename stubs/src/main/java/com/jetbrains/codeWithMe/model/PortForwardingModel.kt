// Stand-in for the remote-development model of a process's forwarded ports: the local port for each remote one; and
// the signal that asks the client to open a URL in its browser. A protocol has one, `protocol.portForwardingModel`.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal
import java.util.Collections
import java.util.WeakHashMap

class PortForwardingModel(val localPorts: Map<Int, Int>) {
  val openUrlInBrowser = Signal<String>()
}

private val models = Collections.synchronizedMap(WeakHashMap<IProtocol, PortForwardingModel>())

val IProtocol.portForwardingModel: PortForwardingModel get() = models.getOrPut(this) { PortForwardingModel(emptyMap()) }
