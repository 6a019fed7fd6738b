// Stand-in for the host platform's single-language view provider: the file's language is the one a registered file
// type (extension "com.intellij.fileType", attributes `extensions` and `language`) names for its extension; its PSI
// manager is that of the project it is given.
package com.intellij.psi

import com.intellij.lang.Language
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile

class SingleRootFileViewProvider(override val virtualFile: VirtualFile, private val psiManager: PsiManager? = null) : FileViewProvider {
  override val manager: PsiManager get() = checkNotNull(psiManager) { "No project given for $virtualFile" }

  override val languages: Set<Language>
    get() = ExtensionPointName<Any>("com.intellij.fileType").point.attributeList.map { it.first }
      .filter { attributes -> attributes["extensions"].orEmpty().split(';').any { it.equals(virtualFile.extension, ignoreCase = true) } }
      .mapNotNull { Language.findLanguageByID(it["language"]) }
      .toSet()
}
