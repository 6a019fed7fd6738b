// Stand-in for the host platform's HTTP helper: only its error for an HTTP status that is not a success.
package com.intellij.util.io

import java.io.IOException

object HttpRequests {
  /**
   * The url is not kept, unlike the platform's exception, which exposes it.
   */
  class HttpStatusException(message: String, val statusCode: Int, url: String) : IOException(message)
}
