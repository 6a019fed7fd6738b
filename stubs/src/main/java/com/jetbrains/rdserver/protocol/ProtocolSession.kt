// Stand-in for the backend's protocol session with a client: its protocol and the wire under it.
package com.jetbrains.rdserver.protocol

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol

class ProtocolSession(private val protocol: WiredProtocol) {
  fun getProtocol(): WiredProtocol = protocol

  class WiredProtocol(name: String, private val wire: Any?) : IProtocol by Protocol(name) {
    fun getWire(): Any? = wire
  }
}
