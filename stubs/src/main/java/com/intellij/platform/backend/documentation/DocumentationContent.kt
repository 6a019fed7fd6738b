// Stand-in for the host platform's documentation content: the HTML shown.
package com.intellij.platform.backend.documentation

class DocumentationContent private constructor(val html: String) {
  companion object {
    @JvmStatic fun content(html: String): DocumentationContent = DocumentationContent(html)
  }
}
