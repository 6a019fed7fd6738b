package com.intellij.cwm.plugin.common.connection

/** The relay settings of a client that holds only a one-time token to exchange. */
class OneTimeTokenGatewaySettings(serverUrl: String) : GatewayConnectionSettings(serverUrl)
