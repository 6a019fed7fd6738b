// Stand-in for the host platform's factory of PSI files made from text: the text is parsed by the parser its
// language's (or its base language's) plugin stand-in registered in PARSERS (as plain text when none did).
package com.intellij.psi

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.PsiFileFactoryImpl
import com.intellij.testFramework.LightVirtualFile
import java.util.concurrent.ConcurrentHashMap

abstract class PsiFileFactory(protected val project: Project) {
  /** A file [name] of [text] in [language]; [original] is the file it copies, if any. */
  fun createFileFromText(name: String, language: Language, text: CharSequence, eventSystemEnabled: Boolean, markAsCopy: Boolean,
                         noSizeLimit: Boolean, original: VirtualFile?): PsiFileBase {
    // Ignores eventSystemEnabled, markAsCopy, noSizeLimit and original, which the platform acts
    // on.
    val parser = generateSequence(language) { it.baseLanguage }.firstNotNullOfOrNull { PARSERS[it] } ?: { project, file, content -> PsiFileBase(project, file, language, PsiElementBase(content)) }
    return parser(project, LightVirtualFile(name, text), text.toString())
  }

  companion object {
    /** The file a copy was made from. */
    @JvmField val ORIGINAL_FILE: Key<PsiFile> = Key.create("ORIGINAL_FILE")

    /** The parsers of the language stand-ins: each makes the file of a text. */
    val PARSERS: MutableMap<Language, (Project, VirtualFile, String) -> PsiFileBase> = ConcurrentHashMap()

    @JvmStatic
    fun getInstance(project: Project): PsiFileFactory = project.getService(PsiFileFactoryImpl::class.java)
  }
}
