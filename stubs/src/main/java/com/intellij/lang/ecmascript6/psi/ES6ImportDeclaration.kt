// Stand-in for the JavaScript plugin's PSI of an import declaration.
package com.intellij.lang.ecmascript6.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/**
 * Each read of node makes a new node, not the tree's own.
 */
interface ES6ImportDeclaration : ES6ImportExportDeclaration {
  override val fromClause: ES6FromClause?
  /** The declaration's node; taking a child node out of it takes the child's element out of the tree. */
  override val node: ASTNode get() = object : ASTNode {
    override val elementType: IElementType get() = TYPE
    override val text: String get() = this@ES6ImportDeclaration.text
    override val psi: PsiElement get() = this@ES6ImportDeclaration
  }
  val importSpecifiers: Array<ES6ImportSpecifier> get() = children.flatMap { listOf(it) + it.children }.filterIsInstance<ES6ImportSpecifier>().toTypedArray()
  val importedBindings: Array<ES6ImportedBinding> get() = children.filterIsInstance<ES6ImportedBinding>().toTypedArray()
  /** The module named, as written; null where none is. */
  val importModuleText: String? get() = fromClause?.referenceText

  companion object {
    private val TYPE = IElementType("ES6_IMPORT_DECLARATION")
  }
}
