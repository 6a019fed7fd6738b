// Stand-in for the host platform's stub tree of a file.
package com.intellij.psi.stubs

class StubTree(val root: PsiFileStub<*>) {
  val plainList: List<StubElement<*>> get() = generateSequence(listOf<StubElement<*>>(root)) { l -> l.flatMap { it.childrenStubs }.ifEmpty { null } }.flatten().toList()
}
