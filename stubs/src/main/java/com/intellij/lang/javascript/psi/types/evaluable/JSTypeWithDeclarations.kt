// Stand-in for the JavaScript plugin's type backed by declarations.
package com.intellij.lang.javascript.psi.types.evaluable

import com.intellij.lang.javascript.psi.JSType
import com.intellij.psi.PsiElement

interface JSTypeWithDeclarations : JSType {
  val declarations: Collection<PsiElement>
}
