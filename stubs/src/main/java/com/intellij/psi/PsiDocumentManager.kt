<<<<<<< HEAD
// Stand-in for the host platform's PSI-document manager: the document of a PSI file and back, through its virtual file.
package com.intellij.psi

=======
// Stand-in for the host platform's link of documents and PSI files: the PSI file of a document's file.
package com.intellij.psi

import com.intellij.openapi.components.Service
>>>>>>> main
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project

<<<<<<< HEAD
class PsiDocumentManager(private val project: Project) {
  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

  fun getCachedPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiDocumentManager = PsiDocumentManager(project)
=======
@Service(Service.Level.PROJECT)
class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  companion object {
    @JvmStatic fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
>>>>>>> main
  }
}
