// Stand-in for the JavaScript plugin's node type of type parameter list nodes, TYPE_PARAMETER_LIST.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub

class TypeScriptTypeParameterListElementType : JSStubElementType<TypeScriptTypeParameterListStub, TypeScriptTypeParameterList?>("TYPE_PARAMETER_LIST")
