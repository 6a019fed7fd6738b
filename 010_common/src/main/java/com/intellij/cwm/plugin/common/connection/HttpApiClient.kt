/*
 * Joins base URL and path, sends the request with java.net.http and blocks for the answer. A
 * status of 400 or above is thrown with its body; otherwise the caller's parse turns the body into
 * the result, returned together with the status. Subclasses supply getUri.
 */
package com.intellij.cwm.plugin.common.connection

import com.intellij.cwm.plugin.common.connection.requests.RequestOptions
import com.intellij.openapi.diagnostic.Logger
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.reflect.KClass

/** Sends JSON requests over HTTP and parses the answers; an error status is thrown as [ErrorHttpResponseException]. */
abstract class HttpApiClient(private val settings: GatewayConnectionSettings) {
  /**
   * One client per instance, reused for every request.
   */
  private val client: HttpClient = HttpClient.newHttpClient()

  abstract fun getUri(): URI

  /** The parsed answer and its HTTP status. */
  fun <T : Any> executeRequest(baseUrl: String, path: String, method: String, body: String?, headers: Map<String, String>,
                               parse: (String) -> T, type: KClass<T>, options: RequestOptions): Pair<T, Int> {
    val builder = HttpRequest.newBuilder(URI(baseUrl.trimEnd('/') + path)).timeout(options.timeout)
      .method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
    headers.forEach { (name, value) -> builder.header(name, value) }
    // Blocks until the whole body is read as a string.
    val response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString())
    // 4xx and 5xx are thrown before parsing; redirects are not followed by a default client, so
    // 3xx answers reach parse.
    if (response.statusCode() >= 400) {
      throw ErrorHttpResponseException(response.statusCode(), response.body())
    }
    getLogger().debug("${type.simpleName} from $path: ${response.statusCode()}")
    // The status is returned alongside the result so callers can tell apart the success codes.
    return parse(response.body()) to response.statusCode()
  }

  companion object {
    private val logger = Logger.getInstance(HttpApiClient::class.java)
    @JvmStatic fun getLogger(): Logger = logger
  }
}
