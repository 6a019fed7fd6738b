// Stand-in for the JavaScript plugin's stub of a TypeScriptAwaitedType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptAwaitedType

interface TypeScriptAwaitedTypeStub : JSStubElement<TypeScriptAwaitedType>
