package com.intellij.lang.typescript.compiler

import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.psi.PsiFile

/** The TypeScript service checks the file when the project's settings use the service. */
class TypeScriptLanguageServiceAnnotatorCheckerProvider : TypeScriptAnnotatorCheckerProvider() {
  /**
   * Read on every call, so a change to the project's settings takes effect on the next check.
   */
  override fun isAvailable(file: PsiFile): Boolean = TypeScriptCompilerSettings.getSettings(file.project).useService()
}
