// Stand-in for the JavaScript plugin's stub of a TypeScriptEnum.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum

interface TypeScriptEnumStub : JSStubElement<TypeScriptEnum>
