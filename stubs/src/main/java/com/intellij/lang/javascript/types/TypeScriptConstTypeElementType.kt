// Stand-in for the JavaScript plugin's node type of const type nodes, CONST_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptConstType
import com.intellij.lang.javascript.psi.stubs.TypeScriptConstTypeStub

class TypeScriptConstTypeElementType : JSStubElementType<TypeScriptConstTypeStub, TypeScriptConstType?>("CONST_TYPE")
