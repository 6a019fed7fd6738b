// Stand-in for the JavaScript plugin's PSI of an export assignment, `export = a`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

interface JSExportAssignment : JSElement {
  /** The name exported when it is a plain name. */
  val initializerReference: String? get() = null
  /**
   * Always null here, as is initializerReference, unlike the plugin's.
   */
  val stubSafeElement: PsiElement? get() = null
}
