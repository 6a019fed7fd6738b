package com.intellij.javascript.debugger

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference

/**
 * Results whose element is null are skipped, and multiResolve is asked for complete code only.
 */
object JSDebuggerSupportUtils {
  /** The first element the reference resolves to; null when it resolves to none. */
  @JvmStatic
  fun resolve(reference: PsiPolyVariantReference): PsiElement? = reference.multiResolve(false).firstNotNullOfOrNull { it.element }
}
