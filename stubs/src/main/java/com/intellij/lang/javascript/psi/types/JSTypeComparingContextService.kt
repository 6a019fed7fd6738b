// Stand-in for the JavaScript plugin's context of type comparisons (a cache per place).
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext

object JSTypeComparingContextService {
  @JvmStatic
  fun createProcessingContextWithCache(place: PsiElement?): ProcessingContext = ProcessingContext()
}
