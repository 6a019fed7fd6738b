// Stand-in for the JavaScript plugin's PSI of an index signature, `[key: string]: T`.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.psi.PsiElement

interface TypeScriptIndexSignature : PsiElement {
  /** The parameter's name, `key`. */
  fun getParameterNameElement(): PsiElement?
}
