package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

/** Finds the first variable of the name declared in the elements it visits, depth first. */
class VariableFinder(private val result: Ref<JSVariable>, private val name: String) : PsiElementVisitor() {
  override fun visitElement(element: PsiElement) {
    // Once a match is stored, later visits return at once, so the first match in depth-first order
    // wins.
    if (result.get() != null) return
    // The children of a matching variable are not searched.
    if (element is JSVariable && element.name == name) result.set(element) else element.children.forEach { it.accept(this) }
  }
}
