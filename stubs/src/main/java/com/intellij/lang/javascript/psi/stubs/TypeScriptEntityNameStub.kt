// Stand-in for the JavaScript plugin's stub of a TypeScriptEntityName.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.typescript.psi.TypeScriptEntityName

interface TypeScriptEntityNameStub : JSStubElement<TypeScriptEntityName>
