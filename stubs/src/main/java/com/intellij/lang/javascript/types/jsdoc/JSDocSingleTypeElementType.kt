// Stand-in for the JavaScript plugin's node type of single type nodes, JSDOC_SINGLE_TYPE.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.psi.tree.IElementType

class JSDocSingleTypeElementType : IElementType("JSDOC_SINGLE_TYPE")
