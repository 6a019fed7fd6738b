// Stand-in for the JavaScript plugin's stub of a TypeScriptConstType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType

interface TypeScriptConstTypeStub : JSStubElement<TypeScriptConstType>
