// Stand-in for the JavaScript plugin's node type of indexed access type nodes, INDEXED_ACCESS_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexedAccessType
import com.intellij.lang.javascript.psi.stubs.TypeScriptIndexedAccessTypeStub

class TypeScriptIndexedAccessTypeElementType : JSStubElementType<TypeScriptIndexedAccessTypeStub, TypeScriptIndexedAccessType?>("INDEXED_ACCESS_TYPE")
