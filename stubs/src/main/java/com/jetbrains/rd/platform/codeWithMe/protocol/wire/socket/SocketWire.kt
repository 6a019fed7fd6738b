// Stand-in for the collaboration plugin's wire over a socket; its transport ends the socket when terminated.
package com.jetbrains.rd.platform.codeWithMe.protocol.wire.socket

import java.net.Socket

class SocketWire<T : Socket>(private val transport: Transport<T>?) {
  fun getTransport(): Transport<T>? = transport

  class Transport<T : Socket>(val socket: T) {
    fun terminate() = socket.close()
  }
}
