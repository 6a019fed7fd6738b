// Stand-in for the JavaScript plugin's node type of mapped type parameter nodes, MAPPED_TYPE_PARAMETER.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeParameterStub

class TypeScriptMappedTypeParameterElementType : JSStubElementType<TypeScriptMappedTypeParameterStub, TypeScriptMappedTypeParameter?>("MAPPED_TYPE_PARAMETER")
