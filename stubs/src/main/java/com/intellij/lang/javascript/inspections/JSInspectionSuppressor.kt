// Stand-in for the JavaScript plugin's inspection suppressor: the kind of element a suppression comment goes before.
package com.intellij.lang.javascript.inspections

import com.intellij.psi.PsiElement

object JSInspectionSuppressor {
  /** The class of the statement-level element that holds [element] (the element's own class at file level). */
  @JvmStatic
  fun getHolderClass(element: PsiElement): Class<*> {
    var holder = element
    while (holder.parent != null && holder.parent !is com.intellij.psi.PsiFile) holder = holder.parent!!
    return holder.javaClass
  }
}
