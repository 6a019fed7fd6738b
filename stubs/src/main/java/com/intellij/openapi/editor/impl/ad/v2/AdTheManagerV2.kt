// Stand-in for the host platform's manager of shared document entities: each file's document bound once under the id
// the backend gives it.
package com.intellij.openapi.editor.impl.ad.v2

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class AdTheManagerV2 {
  private val ids = ConcurrentHashMap<Document, Any>()

  /** Binds the document of [file] under the id [createId] makes for it, unless it is bound. */
  fun bindBackendDocEntity(file: VirtualFile, createId: (Document) -> Any) {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    ids.computeIfAbsent(document, createId)
  }

  companion object {
    private val instance = AdTheManagerV2()
    @JvmStatic fun getInstance(): AdTheManagerV2 = instance
  }
}
