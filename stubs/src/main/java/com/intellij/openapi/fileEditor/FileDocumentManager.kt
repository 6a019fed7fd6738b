// Stand-in for the host platform's file-document manager: one document per file, its text read from disk, saved back.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.project.Project
import java.nio.file.Files

@Service
class FileDocumentManager {
  private val documents = LinkedHashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? = synchronized(documents) {
    if (file.isDirectory || !file.isValid) return null
    documents.getOrPut(file) { DocumentImpl(String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n")) }
  }

  fun getFile(document: Document): VirtualFile? = synchronized(documents) { documents.entries.firstOrNull { it.value === document }?.key }

  /** The documents whose text differs from their file's. */
  val unsavedDocuments: Array<Document>
    get() = synchronized(documents) { documents.entries.toList() }
      .filter { (file, document) -> file.isValid && String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n") != document.text }
      .map { it.value }.toTypedArray()

  fun saveDocument(document: Document) {
    getFile(document)?.let { Files.writeString(it.toNioPath(), document.text) }
  }

  /** The line separator the file on disk uses: "\r\n" when its text has one, else "\n". */
  fun getLineSeparator(file: VirtualFile?, project: Project?): String =
    if (file != null && file.isValid && !file.isDirectory && String(file.contentsToByteArray(), Charsets.UTF_8).contains("\r\n")) "\r\n" else "\n"

  fun saveAllDocuments() {
    ApplicationManager.getApplication().messageBus.syncPublisher(FileDocumentManagerListener.TOPIC).beforeAllDocumentsSaving()
    synchronized(documents) { documents.values.toList() }.forEach { saveDocument(it) }
  }

  companion object {
    @JvmStatic
    fun getInstance(): FileDocumentManager = ApplicationManager.getApplication().getService(FileDocumentManager::class.java)
  }
}
