// Stand-in for the JavaScript plugin's node type of type argument list nodes, TYPE_ARGUMENT_LIST.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub

class TypeScriptTypeArgumentListElementType : JSStubElementType<TypeScriptTypeArgumentListStub, TypeScriptTypeArgumentList?>("TYPE_ARGUMENT_LIST")
