// Stand-in for the JavaScript plugin's type named by a reference, evaluated when asked.
package com.intellij.lang.javascript.psi.types.evaluable

import com.intellij.lang.javascript.psi.JSType

interface JSReferenceType : JSType {
  val referenceName: String
}
