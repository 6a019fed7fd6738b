package com.intellij.cwm.plugin.common.connection

/** Where the relay (gateway) server is reached. */
open class GatewayConnectionSettings(private val serverUrl: String) {
  /**
   * Returned exactly as given; HttpApiClient strips any trailing slash.
   */
  fun getServerUrl(): String = serverUrl
}
