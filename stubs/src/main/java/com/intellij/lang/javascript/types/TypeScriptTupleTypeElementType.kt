// Stand-in for the JavaScript plugin's node type of tuple type nodes, TUPLE_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleType
import com.intellij.lang.javascript.psi.stubs.TypeScriptTupleTypeStub

class TypeScriptTupleTypeElementType : JSStubElementType<TypeScriptTupleTypeStub, TypeScriptTupleType?>("TUPLE_TYPE")
