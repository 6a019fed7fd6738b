// Stand-in for the JavaScript plugin's node type of the type arguments of a JSX tag.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class JSTagGenericArgumentsElementType : IElementType("XML_JS_GENERIC_ARG_SCRIPT")
