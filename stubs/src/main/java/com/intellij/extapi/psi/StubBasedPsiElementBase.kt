// Stand-in for the host platform's base of PSI elements that may stand on a stub; the stand-in's elements stand on their
// syntax-tree node, an element of the tree over the elements of the node's children.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.StubBasedPsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.util.ArrayFactory

abstract class StubBasedPsiElementBase<T : StubElement<*>>(override val node: ASTNode) :
  PsiElementBase(*node.getChildren(null).mapNotNull { it.psi as? PsiElementBase }.toTypedArray()), StubBasedPsiElement<T> {
  private var ownStub: T? = null

  /** An element read from its [stub]; its node has the stub's type and holds no text. */
  constructor(stub: T, type: IStubElementType<*, *>) : this(object : ASTNode {
    override val elementType: IElementType = type
    override val text: String = ""
  }) {
    ownStub = stub
  }

  override val stub: T? get() = ownStub
  /** The stub kept after the tree was loaded: here the one the element was read from, if any. */
  val greenStub: T? get() = stub
  override val elementType: IStubElementType<*, *> get() = node.elementType as IStubElementType<*, *>
  /** The first child of [type]. */
  fun getStubOrPsiChild(type: IStubElementType<*, *>): PsiElement? = children.firstOrNull { it.node?.elementType == type }

  /** The children of the types in [filter]: the stub's where the element stands on one, else the tree's. */
  fun <E> getStubOrPsiChildren(filter: TokenSet, factory: ArrayFactory<E>): Array<E> {
    stub?.let { return it.getChildrenByType(filter, factory) }
    val found = children.filter { child -> child.node?.elementType?.let { filter.contains(it) } == true }
    return factory.create(found.size).also { a -> found.forEachIndexed { i, e -> @Suppress("UNCHECKED_CAST") (a as Array<Any?>)[i] = e } }
  }
}
