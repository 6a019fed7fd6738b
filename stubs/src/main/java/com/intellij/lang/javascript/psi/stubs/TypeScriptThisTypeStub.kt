// Stand-in for the JavaScript plugin's stub of a TypeScriptThisType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType

interface TypeScriptThisTypeStub : JSStubElement<TypeScriptThisType>
