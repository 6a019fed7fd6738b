// Stand-in for the host platform's piece of HTML: a text, escaped.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val html: String) {
  override fun toString(): String = html

  companion object {
    @JvmStatic fun text(text: String): HtmlChunk =
      HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"))
  }
}
