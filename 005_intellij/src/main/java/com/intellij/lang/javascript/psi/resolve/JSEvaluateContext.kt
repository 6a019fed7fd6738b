package com.intellij.lang.javascript.psi.resolve

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Where a type is evaluated: the file of the element, whether the file is read as TypeScript whatever its dialect,
 * whether the evaluation may read the file's syntax tree, and the expression whose type is being evaluated.
 */
data class JSEvaluateContext @JvmOverloads constructor(
  val targetFile: PsiFile?, val isForcedTypeScript: Boolean = false, val isAstAccessForbidden: Boolean = false,
  val processedExpression: PsiElement? = null,
) {
  /** The same place, evaluated without reading the syntax tree. */
  fun withAstAccessForbidden(): JSEvaluateContext = copy(isAstAccessForbidden = true)
}
