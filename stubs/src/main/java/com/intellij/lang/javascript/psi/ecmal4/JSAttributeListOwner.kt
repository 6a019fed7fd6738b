// Stand-in for the JavaScript plugin's PSI of a declaration with modifiers (static, export, ...).
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSNamedElement

interface JSAttributeListOwner : JSNamedElement {
  val attributeList: JSAttributeList?
}
