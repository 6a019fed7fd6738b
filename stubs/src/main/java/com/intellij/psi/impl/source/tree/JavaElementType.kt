// Stand-in for the Java plugin's node types.
package com.intellij.psi.impl.source.tree

import com.intellij.psi.tree.IElementType

object JavaElementType {
  @JvmField val RETURN_STATEMENT = IElementType("RETURN_STATEMENT")
}
