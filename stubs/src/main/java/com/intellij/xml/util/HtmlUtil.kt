// Stand-in for the host platform's HTML helpers.
package com.intellij.xml.util

object HtmlUtil {
  /** Whether [url] starts with a web scheme (or is scheme-relative). */
  @JvmStatic
  fun hasHtmlPrefix(url: String): Boolean = listOf("http://", "https://", "//", "ftp://").any { url.startsWith(it) }
}
