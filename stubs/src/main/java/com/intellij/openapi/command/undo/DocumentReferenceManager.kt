// Stand-in for the host platform's document references: one per file.
package com.intellij.openapi.command.undo

import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap

class DocumentReferenceManager private constructor() {
  private val references = ConcurrentHashMap<VirtualFile, DocumentReference>()

  fun create(file: VirtualFile): DocumentReference = references.computeIfAbsent(file) { object : DocumentReference { override fun getFile() = it } }

  companion object {
    private val instance = DocumentReferenceManager()
    /**
     * Process-wide, where the platform gets it as an application service.
     */
    @JvmStatic fun getInstance(): DocumentReferenceManager = instance
  }
}
