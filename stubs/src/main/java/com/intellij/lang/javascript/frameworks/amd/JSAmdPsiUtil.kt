// Stand-in for the JavaScript plugin's AMD module helpers: the module a `define([...], function (m) {})` parameter
// names; the stand-in knows no AMD modules.
package com.intellij.lang.javascript.frameworks.amd

import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.psi.PsiElement

object JSAmdPsiUtil {
  @JvmStatic
  fun findReferencedModule(parameter: JSParameter): PsiElement? = null

  @JvmStatic
  fun isWithinAmdModule(element: PsiElement): Boolean = false
}
