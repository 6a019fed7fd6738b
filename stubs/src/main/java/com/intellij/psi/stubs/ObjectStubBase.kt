// Stand-in for the host platform's stub base: numbered in tree order within its file's stub tree.
package com.intellij.psi.stubs

abstract class ObjectStubBase<T>(override val parentStub: StubElement<*>?) : StubElement<T> {
  override val childrenStubs: MutableList<StubElement<*>> = mutableListOf()
  var stubId: Int = 0

  init {
    (parentStub as? ObjectStubBase<*>)?.childrenStubs?.add(this)
  }
}
