// Stand-in for the JavaScript plugin's node type whose nodes get stubs.
package com.intellij.lang.javascript.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement
import com.intellij.psi.stubs.StubInputStream

abstract class JSStubElementType<S, P>(debugName: String) : IStubElementType<S, P>(debugName) {
  /**
   * All three hooks return null here, so no PSI or stub is ever built; the plugin's node types
   * build them.
   */
  open fun construct(node: ASTNode): PsiElement? = null
  open fun createStub(psi: P, parentStub: StubElement<*>?): S? = null
  open fun deserialize(dataStream: StubInputStream, parentStub: StubElement<*>): S? = null
}
