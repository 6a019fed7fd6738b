// Stand-in for the AI plugin's code-engine path: a file on disk, or a file that lives only in the editor.
package com.intellij.ml.llm.codeEngine

import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

sealed class IJVirtualPath {
  /** The file on disk; null for one that lives only in the editor. */
  abstract val file: VirtualFile?

  data class Real(override val file: VirtualFile) : IJVirtualPath()

  data class Ephemeral(val path: Path) : IJVirtualPath() {
    override val file: VirtualFile? get() = null
  }
}
