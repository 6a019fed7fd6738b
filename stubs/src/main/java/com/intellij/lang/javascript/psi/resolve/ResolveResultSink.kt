// Stand-in for the JavaScript plugin's collector of the declarations a name resolves to from a place.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.psi.PsiElement

class ResolveResultSink(val place: PsiElement?, val name: String) {
  val results: MutableList<PsiElement> = ArrayList()
}
