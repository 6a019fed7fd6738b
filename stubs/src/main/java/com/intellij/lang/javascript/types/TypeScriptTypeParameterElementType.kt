// Stand-in for the JavaScript plugin's node type of type parameter nodes, TYPE_PARAMETER.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterStub

class TypeScriptTypeParameterElementType : JSStubElementType<TypeScriptTypeParameterStub, TypeScriptTypeParameter?>("TYPE_PARAMETER")
