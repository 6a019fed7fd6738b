// Stand-in for the host platform's error element: where the parser found text it could not parse, and why.
package com.intellij.psi

import com.intellij.psi.impl.PsiElementBase

open class PsiErrorElement(val errorDescription: String, text: String = "") : PsiElementBase(text) {
  override fun toString(): String = "PsiErrorElement:$errorDescription"
}
