/*
 * Posts a one-time token, wrapped in a JSON object, for exchange.
 */
package com.intellij.cwm.plugin.common.connection.requests

import java.net.URI

class OneTimeTokenRequest(uri: URI, oneTimeToken: String) : GatewayRequest(uri, "/api/v2/token/exchange", mapOf("oneTimeToken" to oneTimeToken))
