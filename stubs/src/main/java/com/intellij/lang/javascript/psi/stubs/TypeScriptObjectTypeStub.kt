// Stand-in for the JavaScript plugin's stub of a TypeScriptObjectType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType

interface TypeScriptObjectTypeStub : JSStubElement<TypeScriptObjectType>
