// Stand-in for the host platform's root node of a file's syntax tree.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.FileASTNode
import com.intellij.psi.tree.IElementType

class FileElement(override val elementType: IElementType, override val text: String) : FileASTNode
