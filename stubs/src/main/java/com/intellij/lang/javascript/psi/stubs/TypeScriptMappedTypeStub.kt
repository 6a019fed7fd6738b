// Stand-in for the JavaScript plugin's stub of a TypeScriptMappedType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType

interface TypeScriptMappedTypeStub : JSStubElement<TypeScriptMappedType>
