package com.intellij.lang.typescript.compiler

import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CompletableFuture

/** A service's side of type evaluation: keeps the server's documents current, maps paths, drops what it cached. */
interface TypeScriptServiceEvaluationSupport {
  /** Sends the current documents of [updateContext]'s file (and its project file) to the server. */
  suspend fun commitDocuments(updateContext: UpdateContextInfo)

  /** The path of [virtualFile] as the server sees it. */
  fun getFilePath(virtualFile: VirtualFile): CompletableFuture<String>?

  fun dropCaches()

  /** The file a request is about, and the config file of the project it is evaluated in. */
  class UpdateContextInfo(val file: VirtualFile, val projectFile: VirtualFile?)
}
