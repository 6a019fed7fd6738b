// Stand-in for the host platform's stub tree of a file.
package com.intellij.psi.stubs

class StubTree(val root: PsiFileStub<*>)
