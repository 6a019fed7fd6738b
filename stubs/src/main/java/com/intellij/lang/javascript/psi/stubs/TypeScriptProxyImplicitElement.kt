// Stand-in for the JavaScript plugin's implicit element standing for a TypeScript declaration.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

interface TypeScriptProxyImplicitElement : JSImplicitElement {
  val jsType: JSType? get() = null
  val explicitElement: PsiElement? get() = null
}
