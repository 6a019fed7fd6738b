// Stand-in for the embedded browser's request: its address, method and headers.
package org.cef.network

class CefRequest(val url: String, val method: String = "GET", val headerMap: Map<String, String> = emptyMap()) {
  override fun toString() = "$method $url"
}
