// Stand-in for the JavaScript plugin's web-symbol kinds of JSDoc tags.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.webSymbols.WebSymbolQualifiedKind

@JvmField val JSDOC_BLOCK_TAGS = WebSymbolQualifiedKind("js", "jsdoc-block-tags")
@JvmField val JSDOC_INLINE_TAGS = WebSymbolQualifiedKind("js", "jsdoc-inline-tags")
