// Stand-in for the JavaScript plugin's node type of this type nodes, THIS_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType
import com.intellij.lang.javascript.psi.stubs.TypeScriptThisTypeStub

class TypeScriptThisTypeElementType : JSStubElementType<TypeScriptThisTypeStub, TypeScriptThisType?>("THIS_TYPE")
