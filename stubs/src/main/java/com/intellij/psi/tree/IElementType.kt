// Stand-in for the host platform's type of a node of a syntax tree.
package com.intellij.psi.tree

open class IElementType(val debugName: String) {
  override fun toString(): String = debugName
}
