// Stand-in for the host platform's PSI tree helper: the element itself or its nearest parent of a class.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

object PsiTreeUtil {
  @JvmStatic
  fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>): T? =
    generateSequence(element) { it.parent }.firstOrNull { aClass.isInstance(it) }?.let { aClass.cast(it) }
}
