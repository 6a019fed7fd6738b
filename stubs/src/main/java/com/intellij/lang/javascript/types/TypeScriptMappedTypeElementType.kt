// Stand-in for the JavaScript plugin's node type of mapped type nodes, MAPPED_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedType
import com.intellij.lang.javascript.psi.stubs.TypeScriptMappedTypeStub

class TypeScriptMappedTypeElementType : JSStubElementType<TypeScriptMappedTypeStub, TypeScriptMappedType?>("MAPPED_TYPE")
