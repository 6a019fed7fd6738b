package com.jetbrains.rd.platform.codeWithMe.network.quic

/** A STUN or TURN server; without a port, the protocols' default port. */
data class StunTurnUrl(val protocol: Protocol, val host: String, val port: Int? = null) {
  enum class Protocol { STUN, TURN }

  /**
   * 3478 is the default port of both STUN and TURN.
   */
  val portNotNull: Int get() = port ?: 3478

  override fun toString() = "${protocol.name.lowercase()}:$host:$portNotNull"
}
