// Stand-in for the JavaScript plugin's node type of property signature nodes, JSDOC_PROPERTY_SIGNATURE.
package com.intellij.lang.javascript.types.jsdoc

import com.intellij.psi.tree.IElementType

class JSDocPropertySignatureElementType : IElementType("JSDOC_PROPERTY_SIGNATURE")
