// Stand-in for the JavaScript plugin's PSI of an element that a JSDoc comment may document.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.documentation.JSDocumentationUtils

interface JSDocOwner : JSElement {
  /** Whether its doc comment marks it `@deprecated`. */
  val isDeprecated: Boolean get() = JSDocumentationUtils.getDeprecationMessage(this) != null
}
