// Stand-in for the JavaScript plugin's type source factory.
package com.intellij.lang.javascript.psi.types

import com.intellij.psi.PsiElement

object JSTypeSourceFactory {
  @JvmStatic
  fun createTypeSource(element: PsiElement?, explicit: Boolean): JSTypeSource = JSTypeSource(element, true)
}
