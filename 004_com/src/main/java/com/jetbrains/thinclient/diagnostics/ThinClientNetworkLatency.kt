package com.jetbrains.thinclient.diagnostics

/** The latency to the backend as last reported, in milliseconds, and whether that report is still fresh. */
sealed class ThinClientNetworkLatency {
  object NotInitialized : ThinClientNetworkLatency()
  object NoConnectionToHost : ThinClientNetworkLatency()
  data class Connected(val latency: Int) : ThinClientNetworkLatency()
  data class NoValueFromGateway(val lastLatency: Int) : ThinClientNetworkLatency()

  override fun toString(): String = javaClass.simpleName
}
