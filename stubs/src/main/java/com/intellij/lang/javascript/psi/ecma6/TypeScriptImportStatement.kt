// Stand-in for the JavaScript plugin's PSI of TypeScript's `import x = require("m")` or `import x = A.B`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.PsiElement

interface TypeScriptImportStatement : JSElement {
  fun isExported(): Boolean
  val externalModuleReference: PsiElement?
  val internalModuleReference: PsiElement?
  /** The alias the statement declares, `A` of `import A = M.B`. */
  fun getNameIdentifier(): PsiElement? = children.firstOrNull { it.text.isNotBlank() && it.text != "import" && it.text != "export" }
  /**
   * Always empty here; the plugin resolves what the import names.
   */
  fun findReferencedElements(): Collection<PsiElement> = emptyList()
}
