// Stand-in for the JavaScript plugin's type written as `import('module').Name`; the stand-in resolves no module,
// so it declares nothing.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSTypeWithDeclarations
import com.intellij.psi.PsiElement

class JSImportType(val simpleText: String, source: JSTypeSource, val context: JSTypeContext) : JSTypeImpl(source), JSTypeWithDeclarations {
  override fun getTypeText(): String = simpleText
  override val declarations: Collection<PsiElement> get() = emptyList()
}
