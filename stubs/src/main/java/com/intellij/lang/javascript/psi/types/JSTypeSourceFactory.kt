// Stand-in for the JavaScript plugin's factory of type sources.
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement

object JSTypeSourceFactory {
  @JvmStatic
  fun createTypeSource(element: PsiElement?, isStrict: Boolean): JSTypeSource = JSTypeSource(element, isStrict)
}
