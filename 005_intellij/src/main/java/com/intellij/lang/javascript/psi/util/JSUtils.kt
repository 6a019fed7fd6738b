package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.psi.PsiElement

object JSUtils {
  /** The class that declares [element] as a member; null for an element outside any class. */
  @JvmStatic
  fun getMemberContainingClass(element: PsiElement?): JSClass? {
    var parent = element?.parent
    while (parent != null && parent !is JSClass) parent = parent.parent
    return parent as? JSClass
  }
}
