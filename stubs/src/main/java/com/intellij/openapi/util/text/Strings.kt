// Stand-in for the host platform's string helpers.
package com.intellij.openapi.util.text

object Strings {
  /** [text] with `&`, `<`, `>`, `"` and `'` written as XML entities. */
  @JvmStatic
  fun escapeXmlEntities(text: String): String =
    text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;")
}
