// Stand-in for the remote-development test support: test location URLs travel percent-encoded.
package com.intellij.remoteDev.tests.sm

import java.net.URLDecoder

object SMTestFrameworkProtocolUtil {
  /** The location URL decoded, or null when there is none or it is not validly encoded. */
  @JvmStatic
  fun decodeLocationUrl(url: String?): String? =
    try { url?.let { URLDecoder.decode(it, Charsets.UTF_8) } } catch (e: IllegalArgumentException) { null }
}
