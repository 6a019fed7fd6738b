// Stand-in for the JavaScript plugin's stub of a JSNamespaceDeclaration.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecmal4.JSNamespaceDeclaration

interface JSNamespaceDeclarationStub : JSStubElement<JSNamespaceDeclaration>
