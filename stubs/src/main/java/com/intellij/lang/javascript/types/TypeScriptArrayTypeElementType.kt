// Stand-in for the JavaScript plugin's node type of array type nodes, ARRAY_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptArrayType
import com.intellij.lang.javascript.psi.stubs.TypeScriptArrayTypeStub

class TypeScriptArrayTypeElementType : JSStubElementType<TypeScriptArrayTypeStub, TypeScriptArrayType?>("ARRAY_TYPE")
