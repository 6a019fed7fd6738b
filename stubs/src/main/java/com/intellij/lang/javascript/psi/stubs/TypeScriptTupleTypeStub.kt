// Stand-in for the JavaScript plugin's stub of a TypeScriptTupleType.
package com.intellij.lang.javascript.psi.stubs

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType

interface TypeScriptTupleTypeStub : JSStubElement<TypeScriptTupleType>
