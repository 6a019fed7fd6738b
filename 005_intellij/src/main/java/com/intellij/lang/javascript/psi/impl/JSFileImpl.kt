// Stand-in for the JavaScript plugin's PSI file: elements over the tree its parser built from the file's text, a
// function node becoming a JSFunction.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.TreeElement

open class JSFileImpl(project: Project, virtualFile: VirtualFile, language: Language, private val tree: TreeElement) :
  PsiFileBase(project, virtualFile, language, *elements(tree, String(virtualFile.contentsToByteArray()))) {

  fun getTreeElement(): ASTNode? = tree

  private class JSFunctionImpl(vararg children: PsiElementBase) : PsiElementBase(*children), JSFunction

  companion object {
    /** The file's elements: the root's, with the text before, between and after them. */
    private fun elements(root: TreeElement, text: String): Array<PsiElementBase> {
      val parts = children(root, text).toMutableList()
      if (root.startOffset > 0) parts.add(0, PsiElementBase(text.substring(0, root.startOffset)))
      val end = root.startOffset + root.text.length
      if (end < text.length) parts += PsiElementBase(text.substring(end))
      return parts.toTypedArray()
    }

    private fun children(node: TreeElement, text: String): List<PsiElementBase> {
      val parts = ArrayList<PsiElementBase>()
      var offset = node.startOffset
      for (child in node.children) {
        if (child.startOffset > offset) parts += PsiElementBase(text.substring(offset, child.startOffset))
        parts += element(child, text)
        offset = child.startOffset + child.text.length
      }
      return parts
    }

    private fun element(node: TreeElement, text: String): PsiElementBase = when {
      node.children.isEmpty() -> PsiElementBase(node.text)
      node.elementType == JSElementTypes.FUNCTION_DECLARATION || node.elementType == JSElementTypes.FUNCTION_EXPRESSION ->
        JSFunctionImpl(*children(node, text).toTypedArray())
      else -> PsiElementBase(*children(node, text).toTypedArray())
    }
  }
}
