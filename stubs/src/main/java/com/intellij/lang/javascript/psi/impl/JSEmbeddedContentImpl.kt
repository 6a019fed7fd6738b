// Stand-in for the JavaScript plugin's PSI of JavaScript embedded in another file.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.stubs.JSEmbeddedContentStub

open class JSEmbeddedContentImpl(node: ASTNode) : JSStubElementImpl<JSEmbeddedContentStub>(node), JSEmbeddedContent
