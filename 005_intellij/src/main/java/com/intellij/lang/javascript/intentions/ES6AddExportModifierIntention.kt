package com.intellij.lang.javascript.intentions

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.psi.PsiElement

/** Puts the `export` modifier on a declaration or takes it away. */
object ES6AddExportModifierIntention {
  /** Makes [element] exported or not, as [export] says: its declaration made again with or without `export`; returns the one now in the tree. */
  @JvmStatic
  fun applyExportStatus(element: JSAttributeListOwner, export: Boolean): PsiElement {
    val modifiers = element.attributeList
    // Already as asked: [element] comes back unchanged.
    if ((modifiers?.hasModifier(JSAttributeList.ModifierType.EXPORT) == true) == export) return element
    val modifiersText = modifiers?.text ?: ""
    // Removing takes the first `export` and a `default` after it, and other modifiers stay:
    // `export function f() {}` becomes `function f() {}`.
    val declaration = (if (export) element.text else modifiersText.replaceFirst(Regex("\\bexport\\b(\\s+default\\b)?\\s*"), "") + element.text.removePrefix(modifiersText)).trimStart()
    return element.replace(JSPsiElementFactory.createJSSourceElement(if (export) "export $declaration" else declaration, element))
  }
}
