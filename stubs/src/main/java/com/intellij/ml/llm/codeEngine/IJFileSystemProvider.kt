// Stand-in for the AI plugin's code engine: which files on disk give context, and their saved text.
package com.intellij.ml.llm.codeEngine

import ai.grazie.code.files.model.FileReadProvider
import ai.grazie.code.files.model.FileSelectProvider

object IJFileSystemProvider {
  /** Files on disk, not folders. */
  object Select : FileSelectProvider<IJVirtualPath> {
    override fun isSelected(path: IJVirtualPath): Boolean = path.file?.let { it.isValid && !it.isDirectory } ?: false
  }

  object Read : FileReadProvider<IJVirtualPath> {
    override fun read(path: IJVirtualPath): String? = path.file?.let { String(it.contentsToByteArray()) }
  }
}
