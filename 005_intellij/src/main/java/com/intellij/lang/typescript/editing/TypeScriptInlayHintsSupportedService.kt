package com.intellij.lang.typescript.editing

import com.intellij.lang.javascript.DialectDetector
import com.intellij.openapi.components.Service
import com.intellij.psi.PsiFile

/** Which files get TypeScript inlay hints in their editors: TypeScript files. */
@Service(Service.Level.PROJECT)
class TypeScriptInlayHintsSupportedService {
  /**
   * A file of any other dialect, JavaScript included, gets no hints.
   */
  fun isSupported(file: PsiFile): Boolean = DialectDetector.isTypeScript(file)
}
