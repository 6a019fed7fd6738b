// Stand-in for the JavaScript plugin's inspection suppressor: a `// noinspection Id` comment just before an element
// suppresses the inspection there, and the kind of element such a comment goes before.
package com.intellij.lang.javascript.inspections

import com.intellij.psi.PsiElement

class JSInspectionSuppressor {
  fun isSuppressedFor(element: PsiElement, toolId: String): Boolean {
    val siblings = element.parent?.children ?: return false
    val before = siblings.takeWhile { it !== element }.lastOrNull { it.text.isNotBlank() } ?: return false
    return Regex("//\\s*noinspection\\s+([\\w,]+)").find(before.text)?.groupValues?.get(1)?.split(',')?.contains(toolId) == true
  }

  companion object {
    /** The class of the statement-level element that holds [element] (the element's own class at file level). */
    @JvmStatic
    fun getHolderClass(element: PsiElement): Class<*> {
      var holder = element
      while (holder.parent != null && holder.parent !is com.intellij.psi.PsiFile) holder = holder.parent!!
      return holder.javaClass
    }
  }
}
