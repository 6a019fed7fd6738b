// Stand-in for the JavaScript plugin's token types of JSDoc comments.
package com.intellij.lang.javascript

import com.intellij.psi.tree.IElementType

object JSDocTokenTypes {
  @JvmField val DOC_TAG_NAME = IElementType("DOC_TAG_NAME")
}
