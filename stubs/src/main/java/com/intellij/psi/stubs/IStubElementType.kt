// Stand-in for the host platform's node type whose nodes get stubs.
package com.intellij.psi.stubs

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType

open class IStubElementType<S, P>(debugName: String) : IElementType(debugName) {
  /** Whether a node of this type gets a stub; all do. */
  open fun shouldCreateStub(node: ASTNode?): Boolean = true
}
