// Stand-in for the JavaScript plugin's node type of typeof type nodes, TYPEOF_TYPE.
package com.intellij.lang.javascript.types

import com.intellij.lang.javascript.psi.JSStubElementType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeofTypeStub

class TypeScriptTypeofTypeElementType : JSStubElementType<TypeScriptTypeofTypeStub, TypeScriptTypeofType?>("TYPEOF_TYPE")
