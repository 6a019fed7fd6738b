// Stand-in for the JavaScript plugin's base of its PSI elements that may stand on a stub.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.StubBasedPsiElementBase
import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement

abstract class JSStubElementImpl<T : StubElement<*>> : StubBasedPsiElementBase<T>, JSElement {
  constructor(node: ASTNode) : super(node)
  constructor(stub: T, type: IStubElementType<*, *>) : super(stub, type)
}
