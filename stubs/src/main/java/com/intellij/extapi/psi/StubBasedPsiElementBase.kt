// Stand-in for the host platform's base of PSI elements that may stand on a stub; the stand-in's elements stand on their syntax-tree node.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.psi.PsiElement
import com.intellij.psi.StubBasedPsiElement
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement

abstract class StubBasedPsiElementBase<T : StubElement<*>>(override val node: ASTNode) : StubBasedPsiElement<T> {
  override val stub: T? get() = null
  /** The stub kept after the tree was loaded; none here. */
  val greenStub: T? get() = stub
  override val elementType: IStubElementType<*, *> get() = node.elementType as IStubElementType<*, *>
  override val children: Array<PsiElement> get() = generateSequence(node.firstChildNode) { it.treeNext }.mapNotNull { it.psi }.toList().toTypedArray()

  /** The first child of [type]. */
  fun getStubOrPsiChild(type: IStubElementType<*, *>): PsiElement? =
    generateSequence(node.firstChildNode) { it.treeNext }.firstOrNull { it.elementType == type }?.psi
}
