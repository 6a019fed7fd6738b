// Stand-in for the host platform's guard on loading syntax trees: the stand-in's trees are always loaded.
package com.intellij.util

import com.intellij.openapi.util.ThrowableComputable
import com.intellij.psi.PsiFile

object AstLoadingFilter {
  @JvmStatic
  fun <T, E : Throwable> forceAllowTreeLoading(file: PsiFile, computable: ThrowableComputable<out T, E>): T = computable.compute()
}
