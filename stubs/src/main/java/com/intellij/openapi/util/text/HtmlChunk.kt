// Stand-in for the host platform's piece of HTML: a text, escaped, or a line break.
package com.intellij.openapi.util.text

class HtmlChunk private constructor(private val html: String) {
  override fun toString(): String = html

  companion object {
    @JvmStatic fun br(): HtmlChunk = HtmlChunk("<br/>")

    /** A link to [target] that reads [text]. */
    @JvmStatic fun link(target: String, text: String): HtmlChunk = HtmlChunk("<a href=\"${text(target)}\">${text(text)}</a>")

    @JvmStatic fun text(text: String): HtmlChunk =
      HtmlChunk(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"))
  }
}
