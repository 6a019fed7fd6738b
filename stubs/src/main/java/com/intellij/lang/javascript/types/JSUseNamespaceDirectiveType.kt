// Stand-in for the JavaScript plugin's node type of USE_NAMESPACE_DIRECTIVE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSUseNamespaceDirective
import com.intellij.lang.javascript.psi.stubs.JSUseNamespaceDirectiveStub

class JSUseNamespaceDirectiveType : JSStubElementType<JSUseNamespaceDirectiveStub, JSUseNamespaceDirective>("USE_NAMESPACE_DIRECTIVE")
