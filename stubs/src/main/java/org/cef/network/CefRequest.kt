// Stand-in for the embedded browser's request: its address, method, headers and body.
package org.cef.network

class CefRequest(val url: String, val method: String = "GET", val headerMap: Map<String, String> = emptyMap(), val postData: CefPostData? = null) {
  /** Copies the headers into [headers]. */
  fun getHeaderMap(headers: MutableMap<String, String>) = headers.putAll(headerMap)

  override fun toString() = "$method $url"
}
