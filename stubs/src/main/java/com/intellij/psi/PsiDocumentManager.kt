// Stand-in for the host platform's link of documents and PSI files: the PSI file of a document's file and the document
// of a PSI file.
package com.intellij.psi

import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  /**
   * Builds an uncached file, unlike the platform, which gives null then.
   */
  fun getCachedPsiFile(document: Document): PsiFile? = getPsiFile(document)

  /** Brings the PSI in line with the document: the stand-in's PSI files read their text when asked, so it is in line. */
  fun commitDocument(document: Document) {}

  /** Ends the PSI edits that wait to reach the document: the stand-in's edits reach it at once, so none wait. */
  fun doPostponedOperationsAndUnblockDocument(document: Document) {}

  fun getDocument(file: PsiFile?): Document? = file?.let { FileDocumentManager.getInstance().getDocument(it.virtualFile) }

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
