// Stand-in for the JavaScript plugin's PSI of TypeScript's `import x = require("m")` or `import x = A.B`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

interface TypeScriptImportStatement : JSElement {
  fun isExported(): Boolean
  val externalModuleReference: PsiElement?
  val internalModuleReference: PsiElement?
  fun findReferencedElements(): Collection<PsiElement> = emptyList()
}
