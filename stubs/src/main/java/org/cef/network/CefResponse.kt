// Stand-in for the embedded browser's response as a handler fills it in.
package org.cef.network

import org.cef.handler.CefLoadHandler

class CefResponse {
  var error: CefLoadHandler.ErrorCode? = null
  var status: Int = 0
  var statusText: String? = null
  var mimeType: String? = null
  var headerMap: Map<String, String> = emptyMap()
    private set

  fun setHeaderMap(headers: Map<String, String>) { headerMap = headers }

  fun setHeaderByName(name: String, value: String, overwrite: Boolean) {
    if (overwrite || name !in headerMap) headerMap = headerMap + (name to value)
  }
}
