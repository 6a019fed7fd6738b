// Stand-in for the JavaScript plugin's PSI file: elements over the tree its parser built from the file's text: a
// function node becoming a JSFunction, a reference a JSReferenceExpression, a class a JSClass with its extends list,
// field statements and fields; a token a leaf of its type.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.psi.JSField
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.impl.source.tree.TreeElement
import com.intellij.psi.tree.IElementType

open class JSFileImpl(project: Project, virtualFile: VirtualFile, language: Language, private val tree: TreeElement) :
  PsiFileBase(project, virtualFile, language, *elements(tree, String(virtualFile.contentsToByteArray()))) {

  fun getTreeElement(): ASTNode? = tree

  private class Leaf(text: String, override val elementType: IElementType) : PsiElementBase(text), ASTNode {
    override val node: ASTNode get() = this
  }

  /** An element whose name is its first identifier token. */
  private open class Named(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), PsiNamedElement {
    fun getNameIdentifier(): PsiElement? = children.firstOrNull { (it as? ASTNode)?.elementType == JSTokenTypes.IDENTIFIER }
    override val name: String? get() = getNameIdentifier()?.text
  }

  private class JSFunctionImpl(children: List<PsiElementBase>) : Named(children), JSFunction {
    override val parameterList: JSParameterList? get() = children.filterIsInstance<JSParameterList>().firstOrNull()
  }

  private class JSParameterListImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), JSParameterList

  private class JSReferenceListImpl(children: List<PsiElementBase>) : PsiElementBase(*children.toTypedArray()), JSReferenceList {
    override val members: Array<JSReferenceListMember>
      get() = children.filter { (it as? ASTNode)?.elementType == JSTokenTypes.IDENTIFIER }.map { Member(it) }.toTypedArray()
  }

  /** A name of an extends list, over its identifier token. */
  private class Member(private val identifier: PsiElement) : JSReferenceListMember {
    override val parent: PsiElement? get() = identifier.parent
    override val text: String get() = identifier.text
  }

  /** A reference over its parsed [node]. */
  private class JSReferenceExpressionImpl(children: List<PsiElementBase>, override val node: ASTNode) : PsiElementBase(*children.toTypedArray()),
                                                                                                    JSReferenceExpression

  private class JSFieldImpl(children: List<PsiElementBase>) : Named(children), JSField

  private class JSClassImpl(children: List<PsiElementBase>) : Named(children), JSClass {
    override val isInterface get() = false
    override val extendsList: JSReferenceList? get() = children.filterIsInstance<JSReferenceList>().firstOrNull()
    override val superClassNames: List<String> get() = extendsList?.members?.map { it.text } ?: emptyList()
    override val constructor: JSFunction? get() = children.firstOrNull { it is JSFunctionImpl && it.name == "constructor" } as JSFunction?
  }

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

    private fun element(node: TreeElement, text: String): PsiElementBase {
      if (node.children.isEmpty()) return Leaf(node.text, node.elementType)
      val children = children(node, text)
      return when (node.elementType) {
        JSElementTypes.FUNCTION_DECLARATION, JSElementTypes.FUNCTION_EXPRESSION -> JSFunctionImpl(children)
        JSElementTypes.PARAMETER_LIST -> JSParameterListImpl(children)
        JSElementTypes.CLASS -> JSClassImpl(children)
        JSElementTypes.EXTENDS_LIST -> JSReferenceListImpl(children)
        JSElementTypes.FIELD_STATEMENT -> ES6FieldStatementImpl(*children.toTypedArray())
        JSElementTypes.FIELD -> JSFieldImpl(children)
        JSElementTypes.REFERENCE_EXPRESSION -> JSReferenceExpressionImpl(children, node)
        else -> PsiElementBase(*children.toTypedArray())
      }
    }
  }
}
