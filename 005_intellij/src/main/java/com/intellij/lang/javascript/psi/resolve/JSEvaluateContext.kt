package com.intellij.lang.javascript.psi.resolve

import com.intellij.psi.PsiFile

/**
 * Where a type is evaluated: the file of the element, whether the file is read as TypeScript whatever its dialect, and
 * whether the evaluation may read the file's syntax tree.
 */
data class JSEvaluateContext @JvmOverloads constructor(
  val targetFile: PsiFile?, val isForcedTypeScript: Boolean = false, val isAstAccessForbidden: Boolean = false,
) {
  /** The same place, evaluated without reading the syntax tree. */
  fun withAstAccessForbidden(): JSEvaluateContext = copy(isAstAccessForbidden = true)
}
