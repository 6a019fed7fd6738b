// Stand-in for the JavaScript plugin's PSI of a meta property, `new.target` or `import.meta`.
package com.intellij.lang.ecmascript6.psi

import com.intellij.psi.PsiElement

interface Es6MetaProperty : PsiElement {
  /** The property's name, `target` of `new.target`. */
  fun getNameIdentifier(): PsiElement? = children.lastOrNull()
}
