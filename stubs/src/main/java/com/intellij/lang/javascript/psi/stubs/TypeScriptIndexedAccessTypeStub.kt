// Stand-in for the JavaScript plugin's stub of a TypeScriptIndexedAccessType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType

interface TypeScriptIndexedAccessTypeStub : JSStubElement<TypeScriptIndexedAccessType>
