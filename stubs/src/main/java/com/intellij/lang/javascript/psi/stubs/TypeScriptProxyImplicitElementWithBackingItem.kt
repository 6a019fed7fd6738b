// Stand-in for the JavaScript plugin's implicit element standing for another declaration.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.psi.PsiElement

interface TypeScriptProxyImplicitElementWithBackingItem : PsiElement {
  val backingElement: PsiElement
}
