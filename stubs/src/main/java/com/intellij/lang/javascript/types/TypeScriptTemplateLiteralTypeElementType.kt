// Stand-in for the JavaScript plugin's node type of template literal type nodes, TEMPLATE_LITERAL_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class TypeScriptTemplateLiteralTypeElementType : IElementType("TEMPLATE_LITERAL_TYPE")
