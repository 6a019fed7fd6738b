// Stand-in for the host platform's PSI element that may stand on a stub.
package com.intellij.psi

import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement

interface StubBasedPsiElement<S : StubElement<*>> : PsiElement {
  /** The element's stub while its tree isn't loaded; null otherwise. */
  val stub: S?
  val elementType: IStubElementType<*, *>
}
