// Stand-in for the CSS plugin's inspection of custom properties: a name of the prefix used (not followed by ':')
// that no declaration (the name followed by ':') in the file gives.
package com.intellij.psi.css.inspections.invalid

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.TokenType
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.impl.source.tree.PlainTreeParser
import com.intellij.psi.util.descendants

open class CssUnresolvedCustomPropertyInspection : LocalInspectionTool() {
  protected open val prefix: String = "--"

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor = object : PsiElementVisitor() {
    override fun visitElement(element: PsiElement) {
      if (!isName(element) || isDeclaration(element)) return
      // This stub matches plain-tree words by their text within the same file. The CSS plugin
      // resolves the reference of a CSS element instead.
      val declared = element.containingFile?.descendants()?.any { isName(it) && it.text == element.text && isDeclaration(it) } ?: false
      if (!declared) holder.registerProblem(element, "Cannot resolve '${element.text}'")
    }
  }

  private fun isName(element: PsiElement) =
    element is LeafPsiElement && element.elementType == PlainTreeParser.WORD && element.text.startsWith(prefix) && element.text.length > prefix.length

  private fun isDeclaration(element: PsiElement): Boolean {
    val siblings = element.parent?.children ?: return false
    return siblings.drop(siblings.indexOf(element) + 1).firstOrNull { (it as? LeafPsiElement)?.elementType != TokenType.WHITE_SPACE }?.text == ":"
  }
}
