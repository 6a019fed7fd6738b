// Stand-in for the AI plugin's code engine: a file's text as its open document holds it.
package com.intellij.ml.llm.codeEngine

import ai.grazie.code.files.model.DocumentProvider
import com.intellij.openapi.fileEditor.FileDocumentManager

object IJProjectDocumentProvider : DocumentProvider<IJVirtualPath> {
  override fun text(path: IJVirtualPath): String? = path.file?.let { FileDocumentManager.getInstance().getCachedDocument(it)?.text }
}
