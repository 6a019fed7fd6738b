// Stand-in for the JavaScript plugin's stub of a TypeScriptConditionalType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConditionalType

interface TypeScriptConditionalTypeStub : JSStubElement<TypeScriptConditionalType>
