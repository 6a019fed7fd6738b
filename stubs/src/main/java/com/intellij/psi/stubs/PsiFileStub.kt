// Stand-in for the host platform's stub of a file, the root of its stub tree.
package com.intellij.psi.stubs

import com.intellij.psi.tree.IElementType

interface PsiFileStub<T> : StubElement<T> {
  val type: IElementType
}
