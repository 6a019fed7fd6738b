// Stand-in for the remote-development launcher's welcome UI: the last connector visited, reset to its start.
package com.jetbrains.gateway.api

class GatewayUI private constructor() {
  var lastConnectorId: String? = null
  var resets = 0
    private set

  fun reset() {
    resets++
  }

  companion object {
    private val instance = GatewayUI()

    fun getInstance(): GatewayUI = instance
  }
}
