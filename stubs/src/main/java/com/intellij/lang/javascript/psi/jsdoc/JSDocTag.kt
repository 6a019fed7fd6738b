// Stand-in for the JavaScript plugin's PSI of a JSDoc block tag, `@returns ...`, with its name.
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSDocTokenTypes
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.util.childLeafs
import com.intellij.psi.util.elementType

interface JSDocTag : JSElement {
  /** The tag's name, without the '@'; empty where it has none. */
  override val name: String get() = childLeafs().firstOrNull { it.elementType == JSDocTokenTypes.DOC_TAG_NAME }?.text?.removePrefix("@") ?: ""
}
