package com.intellij.cwm.plugin.common.connection.requests

import com.jetbrains.codeWithMe.model.ApiJson
import java.net.URI
import java.time.Duration

/** The relay server a request goes to. */
class GatewayEndpoint(private val uri: URI) {
  fun getBaseUrl(): String = uri.toString()
}

/** How long a request may take. */
class RequestOptions(val timeout: Duration = Duration.ofSeconds(30))

/** A JSON request to the relay: a POST of [payload] to [path]. */
abstract class GatewayRequest(private val uri: URI, private val path: String, private val payload: Any) {
  /**
   * A new endpoint object on each call, always from the same URI.
   */
  fun getEndpoint(): GatewayEndpoint = GatewayEndpoint(uri)
  fun getPath(): String = path
  fun getMethod(): String = "POST"
  /**
   * Serialized anew with ApiJson's mapper on each call.
   */
  fun getBody(): String = ApiJson.getMapper().writeValueAsString(payload)
  fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")
  /**
   * Every request gets the default 30-second timeout.
   */
  fun getRequestOptions(): RequestOptions = RequestOptions()
}
