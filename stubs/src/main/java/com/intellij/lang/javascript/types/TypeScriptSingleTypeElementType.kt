// Stand-in for the JavaScript plugin's node type of single type nodes, SINGLE_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub

class TypeScriptSingleTypeElementType : JSStubElementType<TypeScriptSingleTypeStub, TypeScriptSingleType?>("SINGLE_TYPE")
