// Stand-in for the JavaScript plugin's stub of embedded JavaScript.
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub
import com.intellij.psi.stubs.IStubElementType
import com.intellij.psi.stubs.ObjectStubBase
import com.intellij.psi.stubs.StubElement
import com.intellij.psi.stubs.StubInputStream

/**
 * Read back from a stream, psi throws here, unlike IntelliJ stubs, which create their PSI.
 */
class JSEmbeddedContentStubImpl private constructor(parent: StubElement<*>?, override val stubType: IStubElementType<*, *>, private val element: JSEmbeddedContent?) :
  ObjectStubBase<JSEmbeddedContent>(parent), JSEmbeddedContentStub {
  constructor(dataStream: StubInputStream, parent: StubElement<*>?, type: IStubElementType<JSEmbeddedContentStub, JSEmbeddedContent>) : this(parent, type, null)
  constructor(psi: JSEmbeddedContent, parent: StubElement<*>?, type: IStubElementType<*, *>) : this(parent, type, psi)

  override val psi: JSEmbeddedContent get() = checkNotNull(element) { "a stub read back has no element" }
}
