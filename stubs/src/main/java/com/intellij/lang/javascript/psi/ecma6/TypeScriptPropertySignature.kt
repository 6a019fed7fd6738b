// Stand-in for the JavaScript plugin's PSI of a property of a type, `a: T`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSNamedElement

interface TypeScriptPropertySignature : JSNamedElement {
  /**
   * Always null in this stub; the plugin's property signature gives its declared type.
   */
  val typeDeclaration: JSTypeDeclaration? get() = null
}
