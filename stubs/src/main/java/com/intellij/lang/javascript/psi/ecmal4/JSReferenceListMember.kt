// Stand-in for the JavaScript plugin's PSI of one entry of an `extends` list: the name and its type arguments.
package com.intellij.lang.javascript.psi.ecmal4

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration

interface JSReferenceListMember : JSElement {
  /** The name written, such as `React.Component`. */
  val referenceText: String? get() = text
  val typeArguments: Array<JSTypeDeclaration> get() = emptyArray()
}
