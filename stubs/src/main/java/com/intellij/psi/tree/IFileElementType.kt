// Stand-in for the host platform's type of the root node of a file's syntax tree, of one language.
package com.intellij.psi.tree

import com.intellij.lang.Language

open class IFileElementType(debugName: String, val language: Language?) : IElementType(debugName)
