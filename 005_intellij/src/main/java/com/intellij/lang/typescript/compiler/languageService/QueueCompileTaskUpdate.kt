package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ui.update.Update

/** Compiles a changed file (recompile on changes); one queued update per file path. */
internal class QueueCompileTaskUpdate(private val file: VirtualFile, private val service: TypeScriptServerServiceImpl, path: String) : Update(path) {
  /**
   * Updates built with the same path are merged by the queue, so a burst of changes to one file
   * compiles it once.
   */
  override fun run() {
    service.compileFile(file, false)
  }
}
