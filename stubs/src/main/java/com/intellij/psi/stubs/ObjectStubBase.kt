// Stand-in for the host platform's stub base: numbered in tree order within its file's stub tree.
package com.intellij.psi.stubs

import com.intellij.psi.PsiElement

abstract class ObjectStubBase<T : PsiElement>(override val parentStub: StubElement<*>?) : StubElement<T> {
  override val childrenStubs: MutableList<StubElement<*>> = mutableListOf()
  var stubId: Int = 0
  /** Whether the stub lost its place in its tree. */
  val isDangling: Boolean get() = false

  init {
    (parentStub as? ObjectStubBase<*>)?.childrenStubs?.add(this)
  }
}
