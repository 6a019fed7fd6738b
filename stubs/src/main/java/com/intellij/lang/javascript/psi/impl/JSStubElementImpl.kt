// Stand-in for the JavaScript plugin's base of its PSI elements that may stand on a stub.
package com.intellij.lang.javascript.psi.impl

import com.intellij.extapi.psi.StubBasedPsiElementBase
import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.StubElement
import javax.swing.Icon

abstract class JSStubElementImpl<T : StubElement<*>> : StubBasedPsiElementBase<T>, JSElement {
  constructor(node: ASTNode) : super(node)
  constructor(stub: T, type: IStubElementType<*, *>) : super(stub, type)

  companion object {
    /** [icon] with the marks of a static or private member; the stand-in's icons carry no marks. */
    @JvmStatic
    fun blendFlags(icon: Icon, isStatic: Boolean, isPrivate: Boolean): Icon = icon
  }
}
