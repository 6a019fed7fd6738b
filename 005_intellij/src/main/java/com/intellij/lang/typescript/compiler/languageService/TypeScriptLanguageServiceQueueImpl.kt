/*
 * Specializes the JavaScript language-service queue for TypeScript. It ties the lifetime of a
 * TypeScript server state object to the queue, and it exposes the cached document text that
 * matches what the server currently holds.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.javascript.service.JSLanguageServiceInfoReporter
import com.intellij.lang.javascript.service.JSLanguageServiceQueue
import com.intellij.lang.javascript.service.JSLanguageServiceQueueImpl
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceProtocol
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptLanguageServiceCache
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

class TypeScriptLanguageServiceQueueImpl(
  project: Project,
  protocol: JSLanguageServiceProtocol,
  connector: JSLanguageServiceQueue.ProcessConnector?,
  reporter: JSLanguageServiceInfoReporter,
  cacheData: TypeScriptLanguageServiceCache,
  val serverState: TypeScriptServerState,
) : JSLanguageServiceQueueImpl(project, protocol, connector, reporter, cacheData) {
  /**
   * The server state is disposed before the parent cleanup runs.
   */
  override fun doDispose() {
    Disposer.dispose(serverState)
    super.doDispose()
  }

  fun getDocumentTextMatchingTextAtServer(file: VirtualFile): CharSequence? {
    // The cast throws ClassCastException if the inherited cache is not a
    // TypeScriptLanguageServiceCache.
    return (myCacheData as TypeScriptLanguageServiceCache).getDocumentTextMatchingTextAtServer(file)
  }
}
