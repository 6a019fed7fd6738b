// Stand-in for the JavaScript plugin's PSI of a written type, with the type it declares.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSType

interface JSTypeDeclaration : JSElement {
  fun getJSType(): JSType?
}
