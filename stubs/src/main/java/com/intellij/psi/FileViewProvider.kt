// Stand-in for the host platform's file view provider: the languages a file is seen in.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile

interface FileViewProvider {
  val virtualFile: VirtualFile
  val languages: Set<Language>
  val manager: PsiManager
  val document: com.intellij.openapi.editor.Document? get() = com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(virtualFile)
}
