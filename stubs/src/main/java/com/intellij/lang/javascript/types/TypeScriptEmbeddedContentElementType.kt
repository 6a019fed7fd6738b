// Stand-in for the JavaScript plugin's node type of TypeScript embedded in another file.
package com.intellij.lang.javascript.types

import com.intellij.lang.Language

class TypeScriptEmbeddedContentElementType(dialect: Language?, prefix: String) : JSEmbeddedContentElementType(dialect, prefix)
