// Stand-in for the JavaScript plugin's PSI of any JavaScript element.
package com.intellij.lang.javascript.psi

import com.intellij.navigation.NavigationItem
import com.intellij.psi.PsiElement
import com.intellij.util.ArrayFactory

interface JSElement : PsiElement, NavigationItem {
  override val name: String? get() = null

  companion object {
    @JvmField val ARRAY_FACTORY: ArrayFactory<JSElement> = ArrayFactory { arrayOfNulls<JSElement>(it) as Array<JSElement> }
  }
}
