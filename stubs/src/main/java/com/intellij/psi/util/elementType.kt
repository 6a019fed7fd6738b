// Stand-in for the host platform's helper: the node type of an element (a leaf element is its own node).
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/**
 * This gives null unless the element is itself an ASTNode, while the platform asks the element's
 * node.
 */
val PsiElement?.elementType: IElementType? get() = PsiUtilCore.getElementType(this)
