// Stand-in for the JavaScript plugin's stub of a TypeScriptNamedGenericArgumentType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType

interface TypeScriptNamedGenericArgumentTypeStub : JSStubElement<TypeScriptNamedGenericArgumentType>
