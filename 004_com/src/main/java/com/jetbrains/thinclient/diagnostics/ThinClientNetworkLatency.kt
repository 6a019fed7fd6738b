package com.jetbrains.thinclient.diagnostics

/** The latency to the backend as last reported, in milliseconds, and whether that report is still fresh. */
sealed class ThinClientNetworkLatency {
  data object NotInitialized : ThinClientNetworkLatency()
  data object NoConnectionToHost : ThinClientNetworkLatency()
  data class Connected(val latency: Int) : ThinClientNetworkLatency()
  /**
   * The connection is still up but no new value came; lastLatency is the previous report, in
   * milliseconds.
   */
  data class NoValueFromGateway(val lastLatency: Int) : ThinClientNetworkLatency()
}
