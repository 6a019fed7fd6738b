// Stand-in for the JavaScript plugin's node type of NAMESPACE_DECLARATION.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration
import com.intellij.lang.javascript.psi.stubs.JSNamespaceDeclarationStub

class JSNamespaceDeclarationElementType : JSStubElementType<JSNamespaceDeclarationStub, JSNamespaceDeclaration>("NAMESPACE_DECLARATION")
