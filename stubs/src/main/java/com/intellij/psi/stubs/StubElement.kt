// Stand-in for the host platform's stub: the part of a parsed element that indexes keep, in a tree of its own.
package com.intellij.psi.stubs

import com.intellij.psi.tree.TokenSet
import com.intellij.util.ArrayFactory

interface StubElement<T> {
  val psi: T
  val parentStub: StubElement<*>?
  val childrenStubs: List<StubElement<*>>
  val stubType: IStubElementType<*, *>

  fun <E> getChildrenByType(filter: TokenSet, factory: ArrayFactory<E>): Array<E> {
    val found = childrenStubs.filter { filter.contains(it.stubType) }
    return factory.create(found.size).also { a -> found.forEachIndexed { i, s -> @Suppress("UNCHECKED_CAST") (a as Array<Any?>)[i] = s.psi } }
  }
}
