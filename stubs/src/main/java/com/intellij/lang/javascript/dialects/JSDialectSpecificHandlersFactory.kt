// Stand-in for the JavaScript plugin's handlers that differ between dialects; the stand-in has one set for all.
package com.intellij.lang.javascript.dialects

import com.intellij.psi.PsiElement

class JSDialectSpecificHandlersFactory {
  val stubBasedScopeHandler: JSStubBasedScopeHandler = JSStubBasedScopeHandler()

  companion object {
    private val INSTANCE = JSDialectSpecificHandlersFactory()
    @JvmStatic fun forElement(element: PsiElement): JSDialectSpecificHandlersFactory = INSTANCE
  }
}
