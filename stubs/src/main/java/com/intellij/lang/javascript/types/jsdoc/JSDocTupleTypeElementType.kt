// Stand-in for the JavaScript plugin's node type of tuple type nodes, JSDOC_TUPLE_TYPE.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.psi.tree.IElementType

class JSDocTupleTypeElementType : IElementType("JSDOC_TUPLE_TYPE")
