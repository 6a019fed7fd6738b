// Stand-in for the JavaScript plugin's node type of JavaScript embedded in another file, one for each dialect.
package com.intellij.lang.javascript.types

import com.intellij.lang.Language
import com.intellij.psi.tree.IElementType

open class JSEmbeddedContentElementType(val dialect: Language?, prefix: String) : IElementType(prefix + "EMBEDDED_CONTENT")
