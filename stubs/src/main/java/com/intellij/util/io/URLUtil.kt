// Stand-in for the host platform's URL helpers.
package com.intellij.util.io

object URLUtil {
  /** The path with each segment percent-encoded, the slashes kept. */
  @JvmStatic
  fun encodePath(path: String): String =
    path.split('/').joinToString("/") { java.net.URLEncoder.encode(it, Charsets.UTF_8).replace("+", "%20") }

  /** For a path inside a jar ("file:/a.jar!/icons/x.png"), the jar's path and the entry's; null for any other path. */
  @JvmStatic
  fun splitJarUrl(url: String): Pair<String, String>? {
    val separator = url.indexOf("!/")
    if (separator < 0) return null
    return url.substring(0, separator).removePrefix("jar:").removePrefix("file:") to url.substring(separator + 2)
  }
}
