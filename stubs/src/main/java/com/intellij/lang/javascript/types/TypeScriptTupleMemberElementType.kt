// Stand-in for the JavaScript plugin's node type of tuple member nodes, TUPLE_MEMBER_ELEMENT.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class TypeScriptTupleMemberElementType : IElementType("TUPLE_MEMBER_ELEMENT")
