// Stand-in for the host platform's PSI file factory (a project service), with the form that names the file type.
package com.intellij.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory

@Service(Service.Level.PROJECT)
class PsiFileFactoryImpl(project: Project) : PsiFileFactory(project) {
  /** A file [name] of [text] in [language] (the file type and stamp are kept by no stand-in). */
  fun createFileFromText(name: String, fileType: FileType, language: Language, targetLanguage: Language, text: CharSequence,
                         modificationStamp: Long, eventSystemEnabled: Boolean, markAsCopy: Boolean): PsiFileBase =
    createFileFromText(name, targetLanguage, text, eventSystemEnabled, markAsCopy, false, null)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiFileFactory = PsiFileFactory.getInstance(project)
  }
}
