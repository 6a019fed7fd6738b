// Stand-in for the TypeScript plugin's implicit element of a type merged with a declaration of the same name.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.psi.PsiElement

interface TypeScriptMergedTypeImplicitElement : JSImplicitElement {
  /** The declaration the type is merged with. */
  val explicitElement: PsiElement?
}
