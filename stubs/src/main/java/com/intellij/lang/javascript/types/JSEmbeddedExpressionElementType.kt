// Stand-in for the JavaScript plugin's node type of an expression embedded in markup, `{a}`.
package com.intellij.lang.javascript.types

import com.intellij.psi.tree.IElementType

class JSEmbeddedExpressionElementType : IElementType("XML_JS_SCRIPT")
