// Stand-in for the JavaScript plugin's PSI of a default import or export binding, `a` in `import a from "m"`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

interface ES6ImportedExportedDefaultBinding : JSElement {
  /**
   * Always empty here, unlike the plugin's.
   */
  fun findReferencedElements(): Collection<PsiElement> = emptyList()
}
