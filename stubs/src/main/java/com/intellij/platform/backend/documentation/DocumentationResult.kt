// Stand-in for the host platform's documentation result: the content a target computed.
package com.intellij.platform.backend.documentation

class DocumentationResult private constructor(val content: DocumentationContent) {
  companion object {
    @JvmStatic fun documentation(content: DocumentationContent): DocumentationResult = DocumentationResult(content)
  }
}
